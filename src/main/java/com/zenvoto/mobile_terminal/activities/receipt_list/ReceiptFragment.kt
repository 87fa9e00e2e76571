/*
 * Shows one receipt's text, split around an embedded QR code when there is one, inside a zoomable
 * layout, and lets the user share a snapshot of it. onCreateView reads the arguments into fields
 * and sets the host's buttons depending on whether the screen came from a refuel.
 * onActivityCreated then fills the views, schedules a zoom and wires up the share button. Sharing
 * draws the receipt layout into a bitmap, writes it as a JPEG under the cache's images folder with
 * a name taken from the receipt dates, and opens a chooser with a save-to-gallery entry listed
 * first. The back key, set up in onStart, uses the same refuel flag to choose between the station
 * tabs and the back stack.
 */
package com.zenvoto.mobile_terminal.activities.receipt_list

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Display
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import app.util.PaymentConstants
import app.util.PrefsUtils

import com.genol.genolgcard.R
import com.zenvoto.mobile_terminal.activities.FragmentNavigator
import com.zenvoto.mobile_terminal.activities.SaveToGalleryActivity
import com.zenvoto.mobile_terminal.activities.ScreenView
import com.zenvoto.mobile_terminal.activities.screens.stations.StationTabsFragment
import com.otaliastudios.zoom.ZoomLayout

import com.google.zxing.WriterException

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ReceiptFragment : Fragment() {

    /**
     * The date fields are filled in onCreateView and only feed createFileName; receiptText is
     * parsed in onActivityCreated.
     */
    private var receiptStartDate: String? = null
    private var receiptEndDate: String? = null
    private var receiptText: String? = null
    /**
     * Set from getBoolean in onCreateView, so it is non-null before the two places that read it
     * with !!.
     */
    private var comesFromRefuel: Boolean? = false

    private fun showQrCode(content: String) {
        val manager  = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = manager.getDefaultDisplay()

        val point = Point()
        display.getSize(point)
        
        val width:Int = point.x
        val height:Int = point.y
        // The QR side is four fifths of the shorter screen side, for example 1080 x 1920 gives
        // 1080 * 4 / 5 = 864 pixels.
        val smallerDimension:Int = if (width < height) width else height
        val qrCodeDimension:Int = smallerDimension * 4 / 5
        var qrgEncoder = androidmads.library.qrgenearator.QRGEncoder(content, null, "TEXT_TYPE", qrCodeDimension)
        try {
            // Getting QR-Code as Bitmap
            val bitmap: Bitmap = qrgEncoder.encodeAsBitmap()
            // Setting Bitmap to ImageView
            val qrCodeImageView = requireView().findViewById<ImageView>(R.id.receipt_qr_code_iv)
            qrCodeImageView.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            // If encoding fails, the image view keeps whatever it showed before and the user gets
            // no message.
            e.printStackTrace()
        }
    }

    private fun createFileName(): String {

        // The end date wins over the start date, and empty counts as missing; with both missing
        // the name is the current Unix time in seconds. For example, an empty end date and a start
        // date "d1" give "/d1.jpg".
        val generatedFileName =
            when {
                !receiptEndDate.isNullOrEmpty() -> {
                    receiptEndDate
                }
                !receiptStartDate.isNullOrEmpty() -> {
                    receiptStartDate
                }
                else -> {
                    (System.currentTimeMillis() / 1000).toString()
                }
            }
        // The leading slash lets shareReceipt append this name straight onto the cache folder path
        // string.
        return "/$generatedFileName.jpg"
    }

   private fun setupShareButton() {
        val shareDetailedButton = requireView().findViewById<ImageButton>(R.id.share_receipt)
        shareDetailedButton.setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.detailed_receipt_fragment)
                .buildDrawingCache()

            // Captures the layout as it is drawn right now, at its current on-screen size.
            val bitmap = getBitmapFromView(
                requireView().findViewById<ConstraintLayout>(R.id.detailed_receipt_fragment),
                Color.WHITE
            )

            // Short-circuits, so shareReceipt only runs with a bitmap; a missing bitmap or a
            // failed share both show the same toast.
            if(bitmap == null || !shareReceipt(bitmap)) {
                Toast.makeText(context, resources.getString(R.string.share_receipt_not_possible), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds one explicit ACTION_SEND intent per activity that can take the image, wraps each in a
     * LabeledIntent with that app's label and icon, and puts them on a chooser built from the
     * plain intent.
     */
    private fun getNativeShareIntent(context: Context, sharedImageUri: Uri, sharedImageName: String): Intent? {
        if (activity != null) {

            val packageName = context.packageManager

            // Setup an ordinary SHARE Intent
            val intent = Intent(Intent.ACTION_SEND)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(sharedImageUri, requireActivity().contentResolver.getType(sharedImageUri))
            intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.share_receipt_subject))
            intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_receipt_body))
            intent.putExtra(Intent.EXTRA_STREAM, sharedImageUri)
            // This later call replaces the data and type set above, so the MIME type ends up as
            // image/jpeg.
            intent.setDataAndType(sharedImageUri, "image/jpeg")

            // Get all packages which can handle the SHARE Intent
            val list: List<ResolveInfo> =
                packageName.queryIntentActivities(intent, 0)

            // A list to hold our custom intents
            val targetShareIntents: MutableList<LabeledIntent> = ArrayList()

            // Loop through all matching packages
            for (resolveInfo: ResolveInfo in list) {
                // packageName here holds the PackageManager, while packagename holds the resolved
                // app's package string.
                val packagename: String = resolveInfo.activityInfo.packageName

                val targetShareIntent = Intent()
                // Set the package:class in component field
                targetShareIntent.component =
                    ComponentName(packagename, resolveInfo.activityInfo.name)
                // Set the package name on intent
                targetShareIntent.setPackage(packagename)
                // Set target intent ACTION_SEND
                targetShareIntent.action = Intent.ACTION_SEND
                targetShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                targetShareIntent.setDataAndType(sharedImageUri, requireActivity().contentResolver.getType(sharedImageUri))
                targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.share_receipt_subject))
                targetShareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_receipt_body))
                targetShareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    sharedImageUri
                )
                // Like the base intent, the type is set twice and the image/jpeg call is the one
                // that sticks.
                targetShareIntent.setDataAndType(sharedImageUri, "image/jpeg")

                // Set target intent create LabeledIntent
                targetShareIntents.add(
                    LabeledIntent(
                        targetShareIntent,
                        packagename,
                        resolveInfo.loadLabel(packageName),
                        resolveInfo.iconResource
                    )
                )
            }
            // Create the intent to save the file to the gallery, listed first
            val intentToSaveFile = getSaveToGalleryIntent(context, sharedImageName)
            // Inserting at index 0 rather than appending puts the gallery entry ahead of the app
            // targets.
            targetShareIntents.add(0, intentToSaveFile)

            // Create Chooser
            val chooserIntent = Intent.createChooser(
                intent,
                resources.getString(R.string.share_via_text)
            )
            // Add extra intents
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toTypedArray())
            // shareReceipt starts this chooser as it is. This method returns null once the
            // fragment is detached.
            return chooserIntent
        }
        return null
    }

    /**
     * Builds an explicit intent to SaveToGalleryActivity that carries only the cached file name,
     * leading slash included, and labels it with the save text and download icon.
     */
    private fun getSaveToGalleryIntent(context: Context, sharedImageName:String): LabeledIntent {
        val saveIntent = Intent(context, SaveToGalleryActivity::class.java)
        // The image travels as the JPEG file that shareReceipt cached under this name, not as bytes
        // inside the intent, which could pass the binder's size limit and crash the chooser's start.
        saveIntent.putExtra("receipt_file_name",  sharedImageName)

        return LabeledIntent(
            saveIntent,
            "com.genol.genolgcard",
            resources.getString(R.string.save_to_gallery_text),
            com.genol.genolgcard.R.drawable.ic_download
        )
    }


    /**
     * As written this always returns a bitmap. Bitmap.createBitmap throws if the view's width or
     * height is still zero, for example before layout.
     */
    private fun getBitmapFromView(view: View, defaultColor: Int): Bitmap? {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Fills the background first, because JPEG has no alpha and any transparent area would
        // otherwise not come out as the chosen color.
        canvas.drawColor(defaultColor)
        view.draw(canvas)
        return bitmap
    }
    
    /**
     * Returns true only once the chooser has been started. It returns false when the fragment is
     * detached, the file write fails, the context or URI is null, or no chooser is built.
     */
    private fun shareReceipt(bitmap: Bitmap): Boolean {
        if (activity != null) {
            val sharedImageName = createFileName()
            // The image is written under the app's private cache/images folder, which the
            // FileProvider below has to expose.
            val cachePath = File(requireActivity().cacheDir, "images")

            // Update the cache
            try {
                cachePath.mkdirs()

                val stream =
                    FileOutputStream("$cachePath$sharedImageName") // overwrites this image every time
                // Quality 100 keeps the receipt text sharp, at the cost of file size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            val newFile = File(cachePath, sharedImageName)
            val contentUri =
                FileProvider.getUriForFile(requireActivity(), "com.genol.genolgcard.fileprovider", newFile)

            context?.let {
                if (contentUri == null) return false

                val chooser: Intent =
                    getNativeShareIntent(it, contentUri, sharedImageName) ?: return false

                startActivity(chooser)
                return true
            }
            return false
        }
        return false
    }

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // requireArguments throws if the fragment was created without an arguments bundle.
        val transactionGuid = requireArguments().getString("transactionGuid")
        val transactionFlag = requireArguments().getString("transactionFlag")
        receiptStartDate = requireArguments().getString("receiptStartDate")
        receiptEndDate = requireArguments().getString("receiptEndDate")
        receiptText = requireArguments().getString("receipt")
        // getBoolean yields false when the key is missing, so the non-refuel branch is the
        // default.
        comesFromRefuel = requireArguments().getBoolean("comesFromRefuel")
        val paymentTypeValue = PrefsUtils.getString(context, "payment_type_value" )
        val isPaymentFromOtherSide: Boolean = paymentTypeValue == PaymentConstants.PaymentType.OTHER_PAYMENT.name

        // Coming from a refuel enables both buttons and hides the back button. Otherwise both are
        // disabled and the back button is shown.
        when(comesFromRefuel!!) {
            // Both branches cast the host to ScreenView, so a host that doesn't implement it fails
            // with ClassCastException here.
            true -> {
                (activity as ScreenView).setButtonsEnabled(true, true)
                (activity as ScreenView).setMenuItemChecked(1, true)
                (activity as ScreenView).setBackButtonVisibility(View.GONE)

            }
            else ->{
                (activity as ScreenView).setBackButtonVisibility(View.VISIBLE)
                (activity as ScreenView).setButtonsEnabled(false, false)
                (activity as ScreenView).setMenuItemChecked(1, true)
            }
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.receipt_details_fragment, container, false)
    }

    /**
     * Runs after onCreateView has returned the view, which is why requireView can be used for
     * every lookup below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var receiptTextStr = receiptText
        var qrCode:String?
        var secondTes:String?
        if (receiptTextStr != null) {
            // Replaces every occurrence of the first line, up to the first newline, with a space;
            // for example "{FONT:B}\nTotal" becomes " \nTotal". With no newline at all, the whole
            // text becomes a single space.
            if (receiptTextStr.contains("{FONT"))  receiptTextStr = receiptTextStr.replace(receiptTextStr.substringBefore("\n"), " ")
            if (receiptTextStr.contains("QR:")) {
                // The payload runs from the first "QR:" to the next "}"; for example "A{QR:123}B"
                // gives "123", a first text of "A" and a second text of "B".
                qrCode  = receiptTextStr.substringAfter("QR:").substringBefore("}")
                requireView().findViewById<RelativeLayout>(R.id.qr_code_rl).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.first_detailed_receipt_text).text =  receiptTextStr.substringBefore("{QR")
                showQrCode(qrCode)
                secondTes = receiptTextStr.substringAfter(qrCode + "}")

                // An empty string is also blank, so only an empty remainder hides the second view,
                // while a whitespace-only remainder is still shown.
                if(secondTes.isEmpty() && secondTes.isBlank()) requireView().findViewById<TextView>(R.id.second_detailed_receipt_text).visibility = View.GONE
                else requireView().findViewById<TextView>(R.id.second_detailed_receipt_text).apply {
                    text = secondTes
                    visibility = View.VISIBLE
                }
            } else requireView().findViewById<TextView>(R.id.first_detailed_receipt_text).text = receiptTextStr
        }
        // A Handler built with no looper uses the current thread's looper, here the main thread;
        // 100 ms later it animates the zoom to 0.9, and requireView throws if the view is gone by
        // then.
        Handler().postDelayed({
            requireView().findViewById<ZoomLayout>(R.id.zoom_layout).zoomTo(0.9f, true )
        }, 100)

        // The listener is attached only after the text and QR code are in place, so a snapshot
        // includes them.
        setupShareButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // When the receipt view goes away, the title switches to the receipt history title.
        activity?.setTitle(getString(R.string.receipt_history_activity_title))

    }

    override fun onStart() {
        super.onStart()

        if (activity != null) {
            (activity as ScreenView).showMessage(getString(R.string.receipt_activity_title))
        }

        view?.apply {
            // The view must be focusable and focused to receive key events through
            // setOnKeyListener.
            isFocusableInTouchMode = true
            requestFocus()
            // The back key goes to the station tabs after a refuel, or else back through the
            // stack, once per press on the key's release. Returning true consumes the key.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The key press is consumed too, so neither the view nor the host acts on it
                    // before the release arrives.
                    if (event.action != KeyEvent.ACTION_UP) return@setOnKeyListener true
                    (activity as ScreenView).closeDrawers()
                    if (comesFromRefuel!!) {
                        (activity as FragmentNavigator).showFragment(StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT")
                    } else fragmentManager?.popBackStack()
                    true
                } else false
            }
        }
    }
}
