/*
 * Shows a paged list of receipts held in an activity-scoped ReceiptListViewModel, and lets the
 * user open one receipt or select several and share them as images. onCreateView inflates the
 * binding and attaches the adapter and the endless-scroll listener. onActivityCreated binds the
 * view model, requests the first page, wires the share button and subscribes the observers.
 * onResume and pull-to-refresh both empty the list and reload from page 1. Sharing starts a
 * ReceiptImageTask with this fragment as its ImagesReadyListener, and onImagesReady turns the
 * resulting URIs into a share chooser.
 */
package com.zenvoto.mobile_terminal.activities.receipt_list

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.genol.genolgcard.R
import com.zenvoto.mobile_terminal.activities.ScreenView
import com.zenvoto.mobile_terminal.activities.VisibilityListener
import app.databinding.ReceiptsBinding
import app.util.AlertDialogs
import app.util.EndlessScrollListener
import app.util.PrefsUtils
import app.util.ViewModelFactory
import app.model.Status

class ReceiptListFragment : Fragment(), ImagesReadyListener {

    private lateinit var binding: ReceiptsBinding
    /**
     * Assigned in showSessionExpiredDialog before the dialog's click listener can read it.
     */
    private lateinit var alertDialogSessionExpired : AlertDialog
    /**
     * Read from preferences in onCreateView; it decides whether a tapped receipt replaces the
     * whole content or fills the detail pane.
     */
    private var mIsMobileDevice : Boolean = false

    private val viewModelFactory: ViewModelFactory by lazy {
        ViewModelFactory(activity!!.application)
    }

    /**
     * Scoped to the activity rather than the fragment, so paging and selection state outlive this
     * fragment's view.
     */
    private val viewModel: ReceiptListViewModel by lazy {
        ViewModelProvider(activity!!, viewModelFactory).get(ReceiptListViewModel::class.java)
    }

    /**
     * Called from onActivityCreated and again by setupSelectAllButton, so each call replaces the
     * click listener. The loading overlay shown here is hidden in onImagesReady.
     */
    private fun setupShareButton(){
        requireView().findViewById<ImageButton>(R.id.share_multiple_receipts).setOnClickListener {

            if (activity != null)
                (activity as VisibilityListener).showLoading()

            // A new task is created on every click and gets the current selection list.
            val receiptImageTask = ReceiptImageTask(this, requireActivity())
            receiptImageTask.execute(viewModel.selectedReceipts.value!!)
        }
    }

    /**
     * Empties the selection, leaves multi-select mode, redraws the list and hides the share
     * toolbar; the refresh listener and onResume use it.
     */
    private fun clearSelectedReceipts(){
        viewModel.selectedReceipts.value!!.clear()
        viewModel.multipleSelectionMode.value = false
        requireView().findViewById<RecyclerView>(R.id.receipt_history_rv).adapter!!.notifyDataSetChanged()
        requireView().findViewById<RelativeLayout>(R.id.bottom_toolbar_share).visibility = View.GONE
    }

    /**
     * Runs each time multipleSelectionMode becomes true, rewiring both toolbar buttons.
     */
    private fun setupSelectAllButton(){
        requireView().findViewById<TextView>(R.id.select_all_receipts_tv).setOnClickListener {
            val btnSelectLabelTxt = requireView().findViewById<TextView>(R.id.select_all_receipts_tv)

            // The button's label holds the toggle state: if it still reads "select all", this
            // click selects.
            if (btnSelectLabelTxt.text == getString(R.string.select_all_receipts_label)){
                viewModel.allRecepits.value!!.forEach {
                    // The contains check prevents duplicates, so with 10 receipts and 3 already
                    // selected, only the other 7 are flagged and added.
                    if (!viewModel.selectedReceipts.value!!.contains(it)) {
                        it.isSelected = true
                        viewModel.selectedReceipts.value!!.add(it)
                    }
                }

                btnSelectLabelTxt.text = getString(R.string.deselect_all_receipts_label)
                requireView().findViewById<RecyclerView>(R.id.receipt_history_rv).adapter!!.notifyDataSetChanged()
            }else{
                // Deselecting clears each item's flag before emptying the list, then hides the
                // toolbar and ends multi-select mode.
                viewModel.selectedReceipts.value!!.forEach { it.isSelected = false }
                viewModel.selectedReceipts.value!!.clear()

                btnSelectLabelTxt.text = getString(R.string.select_all_receipts_label)
                requireView().findViewById<RecyclerView>(R.id.receipt_history_rv).adapter!!.notifyDataSetChanged()
                requireView().findViewById<RelativeLayout>(R.id.bottom_toolbar_share).visibility = View.GONE
                viewModel.multipleSelectionMode.value = false
            }
        }

        setupShareButton()
    }

    /**
     * Builds a new two-button dialog on each call; its button dismisses the dialog, sends a local
     * "logout_current_user" broadcast and finishes the activity.
     */
    private fun showSessionExpiredDialog(){
        alertDialogSessionExpired = AlertDialogs.createTwoButtonDialog(
            context, getString(R.string.session_expired_title),
            getString(R.string.session_expired_message),
            getString(R.string.new_login_text),
            View.OnClickListener {
                alertDialogSessionExpired.dismiss()

                val intent = Intent("logout_current_user")
                LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
                activity!!.finish()
            }, null, null
        )

        if (!alertDialogSessionExpired.isShowing)
            alertDialogSessionExpired.show()
    }

    private fun subscribeToViewModel() {
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            // A null loading value is treated as loading.
            binding.setLoading(it ?: true)
        })

        // LiveData redelivers its last value when a new view observes it, so the
        // alreadyAddedReceipts flag keeps the same result from being merged into the list twice.
        viewModel.receiptsRes.observe(viewLifecycleOwner, Observer {
            viewModel.isLoading.value = false

            if (!viewModel.alreadyAddedReceipts && it != null) {
                if (it.status == Status.ERROR) {
                    // An error whose message contains "UNAUTHORIZED" opens the session dialog; any
                    // other error merges an empty list.
                    if (it.message.contains("UNAUTHORIZED")) {
                        showSessionExpiredDialog()
                    }else
                        viewModel.addNewReceipts(arrayListOf())
                } else {
                    // An empty page after the first steps the page counter back by one, e.g. from
                    // 3 to 2.
                    if(it.data?.size == 0 && viewModel.receiptsPage > 1){
                        viewModel.receiptsPage = viewModel.receiptsPage - 1
                    }
                    viewModel.addNewReceipts(it.data!!)
                    // Fresh receipts arrive unselected, so the toggle label is reset to "select
                    // all".
                    requireView().findViewById<TextView>(R.id.select_all_receipts_tv).text = getString(R.string.select_all_receipts_label)
                }
                viewModel.alreadyAddedReceipts = true
            }
        })

        viewModel.allRecepits.observe(viewLifecycleOwner, Observer {
            // When the list is empty the RecyclerView is hidden and both multipleReceiptsSelected
            // and the binding's hasSelection are set to true; otherwise both become false. Both
            // size branches below refresh the adapter the same way.
            if(it == null || it.isEmpty()){ /* No receipts to show */
                requireView().findViewById<RecyclerView>(R.id.receipt_history_rv).visibility = View.GONE
                viewModel.multipleReceiptsSelected.value = true
                binding.setHasSelection(true)
            }else{
                viewModel.multipleReceiptsSelected.value = false
                binding.setHasSelection(false)
                requireView().findViewById<RecyclerView>(R.id.receipt_history_rv).visibility = View.VISIBLE
                if (it.size <= viewModel.receiptPageSize) {
                    requireView().findViewById<RecyclerView>(R.id.receipt_history_rv).adapter?.notifyDataSetChanged()
                }
                else {
                    requireView().findViewById<RecyclerView>(R.id.receipt_history_rv).adapter?.notifyDataSetChanged()
                }
            }
        })

        // selectedReceipt acts as a one-shot event: it is set back to null at once, so a
        // redelivered value cannot open the receipt again.
        viewModel.selectedReceipt.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                viewModel.selectedReceipt.value = null
                val fr = ReceiptFragment()
                val bundle = Bundle()
                bundle.putString("transactionGuid", it.guid)
                bundle.putString("transactionFlag", it.status)
                bundle.putString("receiptStartDate", it.startDateTime)
                bundle.putString("receiptEndDate", it.endDateTime)
                bundle.putString("receipt", it.receipt)
                bundle.putBoolean("comesFromRefuel", false)
                fr.arguments = bundle
                val transaction = activity?.supportFragmentManager!!.beginTransaction()

                // On a mobile device the receipt replaces the whole content with slide animations
                // and goes on the back stack so Back returns here. Otherwise it replaces the
                // detail container without a back-stack entry.
                if (mIsMobileDevice) {
                    transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left,
                        R.anim.pull_in_left, R.anim.push_out_right)
                    transaction.replace(R.id.content, fr, "RECEIPT_FRAGMENT")
                    transaction.addToBackStack("RECEIPT_FRAGMENT")
                }
                else transaction.replace(R.id.detail_fragment_container,  fr)

                transaction.commit()
            }
        })

        // Entering multi-select mode shows the share toolbar and rewires its buttons; leaving it
        // hides the toolbar.
        viewModel.multipleSelectionMode.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it){
                    requireView().findViewById<RelativeLayout>(R.id.bottom_toolbar_share).visibility = View.VISIBLE
                    setupSelectAllButton()
                }else{
                    requireView().findViewById<RelativeLayout>(R.id.bottom_toolbar_share).visibility = View.GONE
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.title = getString(R.string.receipt_history_activity_title)
        (activity as ScreenView).showMessage(getString(R.string.receipt_history_activity_title))

        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_receipt_history,
            container,
            false
        )

        mIsMobileDevice = PrefsUtils.getBoolean(context, "is_mobile_device_key")

        (activity as ScreenView).setButtonsEnabled(true, true)

        // Seeds the binding from the view model's current values, defaulting to false, before the
        // observers are attached in onActivityCreated.
        binding.setLoading(viewModel.isLoading.value ?: false)
        binding.setHasSelection(viewModel.multipleReceiptsSelected.value ?: false)

        // The swipe spinner is stopped at once, and the view model's isLoading flag drives the
        // loading state instead. The remaining steps match onResume: reset the scroll counter,
        // empty the list, go back to page 1, request, and clear the selection.
        binding.refreshLayout.setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.receiptsRefreshSwipe).isRefreshing = false
            // lastTotalItemCount is accessed on the class, so every EndlessScrollListener shares
            // this one value; it is zeroed whenever the list is emptied.
            EndlessScrollListener.lastTotalItemCount = 0
            viewModel.allRecepits.value = arrayListOf()
            viewModel.receiptsPage = 1
            viewModel.setRequestReceipts(true)
            viewModel.isLoading.value = true
            clearSelectedReceipts()
        }

        val receiptListRW = binding.receiptsList
        receiptListRW.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        receiptListRW.setHasFixedSize(true)

        /* Receipt list */
        val adapter = ReceiptListAdapter(viewModel)
        receiptListRW.adapter = adapter

        /* Endless scroll */
        receiptListRW.addOnScrollListener(object: EndlessScrollListener(){
            override fun onLoadMore() {
                val receipts = viewModel.allRecepits.value
                // Asks for more only when the list size is a whole multiple of the page size. With
                // a page size of 20, 40 receipts requests the next page but 37 does not. An empty
                // list also passes, because 0 % n is 0.
                if (receipts != null && receipts.size%viewModel.receiptPageSize == 0)
                    viewModel.setRequestReceipts(true)
            }
        })

        return binding.root
    }

    /**
     * A non-empty list becomes an ACTION_SEND_MULTIPLE JPEG share with read permission granted on
     * the URIs; a null or empty list only shows a toast. The loading overlay is hidden in both
     * cases.
     */
    override fun onImagesReady(uris: List<Uri>?) {
        if (uris != null && uris.isNotEmpty()){
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND_MULTIPLE
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris as ArrayList<Uri>)
                val shareReceiptBody = requireContext().resources.getString(R.string.share_receipts_body)
                putExtra(Intent.EXTRA_SUBJECT, requireContext().resources.getString(R.string.share_receipts_subject))
                putExtra(Intent.EXTRA_TEXT, shareReceiptBody)
                type = "image/jpeg"
            }

            startActivity(Intent.createChooser(shareIntent, requireContext().resources.getString(R.string.share_via_text)))
        }else{
            Toast.makeText(context, requireContext().resources.getString(R.string.share_receipt_not_possible), Toast.LENGTH_SHORT).show()
        }

        if (activity != null)
            (activity as VisibilityListener).hideLoading()
    }

    /**
     * Relies on binding already being set by onCreateView. The first page is requested before the
     * observers subscribe, so the result reaches them through LiveData.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.setViewModel(viewModel)

        EndlessScrollListener.lastTotalItemCount = 0
        viewModel.setRequestReceipts(true)
        viewModel.isLoading.value = true

        setupShareButton()
        subscribeToViewModel()
    }

    /**
     * Every return to the fragment discards the loaded receipts and selection and reloads from
     * page 1.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<SwipeRefreshLayout>(R.id.receiptsRefreshSwipe).isRefreshing = false
        EndlessScrollListener.lastTotalItemCount = 0
        viewModel.allRecepits.value = arrayListOf()
        viewModel.receiptsPage = 1
        viewModel.setRequestReceipts(true)
        viewModel.isLoading.value = true
        clearSelectedReceipts()
    }
}
