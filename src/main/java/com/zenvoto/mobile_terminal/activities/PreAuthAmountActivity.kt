/*
 * Lets the user pick a pre-authorisation amount from a list built from the maximum passed in the
 * launching intent. Tapping an entry returns it as "new_amount" and closes the screen.
 */
package com.zenvoto.mobile_terminal.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.genol.genolgcard.R
import app.ui.adapter.AmountListAdapter as PreAuthAmountAdapter

class PreAuthAmountActivity : AppCompatActivity() {

    private var mPreAmountList: ListView? = null
    private var mPreAuthAmountAdapter: PreAuthAmountAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pre_auth_amount)

        findViewById<View>(R.id.back_button).setOnClickListener { onBackPressed() }
        mPreAmountList = findViewById(R.id.pre_auth_list)
        mPreAuthAmountAdapter = PreAuthAmountAdapter(
            this,
            R.layout.pre_auth_amount_item
        )

        // Defaults to 120 when the extra is missing.
        val preAuthAmount = intent.getIntExtra("pre_auth_amount", 120)
        val currency = intent?.getStringExtra("pre_auth_currency")

        val preAuthAmounts = mutableListOf<Int>()
        (20 until preAuthAmount step 20).forEach { preAuthAmounts.add(it) }
        preAuthAmounts.add(preAuthAmount)

        mPreAuthAmountAdapter!!.setAmounts(preAuthAmounts, currency)
        mPreAmountList?.setAdapter(mPreAuthAmountAdapter)
        mPreAmountList?.setOnItemClickListener { _, _, i, _ ->
            val newAmount: Int = mPreAuthAmountAdapter!!.getItem(i)!!
            val data = Intent()
            data.putExtra("new_amount", newAmount)
            // The chosen amount travels only in the extra; the result code is RESULT_CANCELED.
            setResult(RESULT_CANCELED, data)
            finish()
        }

        // Repeats the earlier setAmounts call with the same list and currency.
        mPreAuthAmountAdapter!!.setAmounts(preAuthAmounts, intent?.getStringExtra("pre_auth_currency"))
    }
}
