/*
 * Feeds a ListView with small-account rows, each a name and a login button. setData replaces the
 * data whole, and the caller must then call notifyDataSetChanged, as AddAccountClickListener does.
 */
package com.tellerel.sdk.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView
import com.tellerel.sdk.beans.SmallBeanItem
import com.tellerel.sdk.http.request.UserRequest
import com.tellerel.sdk.init.KyzhLib
import com.tellerel.sdk.utils.CPResourceUtil

/**
 * The small accounts of the signed-in user; a row's button signs in with that small account.
 */
class SmallAccountAdapter(private val activity: Activity) : BaseAdapter() {
    private var data: List<SmallBeanItem> = ArrayList()

    fun setData(list: List<SmallBeanItem>) {
        data = list
    }

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): SmallBeanItem = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused when given, and its listener is set again here, so a reused row
        // acts for its new position.
        val view = convertView ?: LayoutInflater.from(activity)
            .inflate(CPResourceUtil.getLayoutId("bjkyzh_smallaccountnum_item"), parent, false)
        val item = data[position]
        view.findViewById<TextView>(CPResourceUtil.getId("tv_smaName")).text = item.user_name
        view.findViewById<Button>(CPResourceUtil.getId("btn_login_xiaohao")).setOnClickListener {
            dismissChooseAccountDialog()
            // Answers the pending login with the stored account name, or an empty string if none
            // is stored, and this row's uid. Nothing is answered when no login is pending.
            KyzhLib.accountListener?.success(UserRequest.account.orEmpty(), item.uid)
        }
        return view
    }
}
