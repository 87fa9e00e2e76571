/*
 * Keeps the receipt list screen's state in LiveData and loads receipts from the repository one
 * page at a time. Calling setRequestReceipts(true) makes the switchMap call getReceipts. That
 * method works out the next page from how many receipts are already held. Any other value gives an
 * absent LiveData. The caller passes fetched receipts to addNewReceipts, which appends them to the
 * ArrayList that allRecepits holds.
 */
package com.zenvoto.mobile_terminal.activities.receipt_list

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.model.ReceiptDto
import app.model.Resource
import com.zenvoto.mobile_terminal.repository.ReceiptsRepositoryImpl
import app.util.AbsentLiveData

class ReceiptListViewModel(application: Application) : AndroidViewModel(application) {

    private val receiptRepository : ReceiptsRepositoryImpl = ReceiptsRepositoryImpl()
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    var showEmptyListMessage: MutableLiveData<Boolean> = MutableLiveData()
    var allRecepits: MutableLiveData<List<ReceiptDto>> = MutableLiveData()
    var selectedReceipts: MutableLiveData<MutableList<ReceiptDto>> = MutableLiveData()
    var multipleReceiptsSelected: MutableLiveData<Boolean> = MutableLiveData()
    var multipleSelectionMode: MutableLiveData<Boolean> = MutableLiveData()
    var selectedReceipt: MutableLiveData<ReceiptDto> = MutableLiveData()


    var receiptPageSize: Int = 20
    var receiptsPage: Int = 1
    var alreadyAddedReceipts: Boolean = false


    /**
     * The lists start empty so that getReceipts can read their size and addNewReceipts can cast
     * the list to ArrayList.
     */
    init {
        allRecepits.value = ArrayList<ReceiptDto>()
        selectedReceipts.value = ArrayList<ReceiptDto>()
        isLoading.value = false
        showEmptyListMessage.value = false
    }

    // - - - - - GET DATA - - - - -
    private var requestReceiptsData = MutableLiveData<Boolean>()

    var receiptsRes: LiveData<Resource<List<ReceiptDto>>> = Transformations.switchMap(requestReceiptsData) { request: Boolean? ->
        if(request == true){
            getReceipts()
        } else (AbsentLiveData.Companion as AbsentLiveData.Companion).create()
    }

    fun setRequestReceipts(value: Boolean) {
        requestReceiptsData.value = value
    }

    private fun getReceipts(): LiveData<Resource<List<ReceiptDto>>> {
        alreadyAddedReceipts = false
        // Request the page that follows the receipts already loaded
        receiptsPage = if(allRecepits.value?.size!! < receiptPageSize){
            1
        }else (allRecepits.value?.size!! / receiptPageSize) + 1
        return receiptRepository.getReceipts(getApplication(),receiptsPage , receiptPageSize)
    }

    fun onClickReceipt(position: Int){

        // multipleSelectionMode must be set before the first click, because its value is unwrapped
        // with !!.
        if(multipleSelectionMode.value!!){
            selectedReceipts.value?.add(allRecepits.value?.get(position)!!)
        }

        val receipt = allRecepits.value?.get(position)!!
        // The single selection changes only when the tapped receipt's isSelected flag is false.
        if(!receipt.isSelected) selectedReceipt.value = allRecepits.value?.get(position)
    }


    fun addNewReceipts(data: List<ReceiptDto>) {
        // The list is changed in place and then assigned back, which makes allRecepits notify its
        // observers.
        val oldData = allRecepits.value as ArrayList<ReceiptDto>
        oldData.addAll(data)
        allRecepits.value = oldData
    }
}
