/*
 * Builds and shows an account-choice dialog whose list is filled asynchronously by
 * UserRequest.getSmallList through a SmallAccountAdapter. showChooseAccountDialog gets its content
 * from getView, stores the dialog in the file-level ad, then sizes the window to the screen
 * orientation. dismissChooseAccountDialog closes that same dialog and clears it. getView also
 * wires an about dialog with its own close button, and an add listener that shares the list's
 * adapter.
 */
package com.tellerel.sdk.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.tellerel.sdk.beans.SmallBeanItem
import com.tellerel.sdk.floatingview.update.WindowUtil
import com.tellerel.sdk.http.request.UserRequest
import com.tellerel.sdk.utils.CPResourceUtil

/**
 * At most one choose-account dialog is tracked; each show replaces this reference and
 * dismissChooseAccountDialog clears it.
 */
private var ad :AlertDialog?=null

/**
 * Dismisses nothing when no dialog exists or it is already hidden; the reference is cleared either
 * way.
 */
fun dismissChooseAccountDialog() {
    if (ad?.isShowing == true) {
        ad?.dismiss()
    }
    ad = null
}


/**
 * Inflation and the about dialog use the activity parameter as a Context, while ac goes to the
 * adapter, the list request and the add listener. The list starts empty and changes only when the
 * request callback delivers data.
 */
private fun getView(activity: Context,ac: Activity): View {
    val view = View.inflate(activity, CPResourceUtil.getLayoutId("kyzh_activity_choose_account_dialog"), null)
    val listView = view.findViewById<ListView>(CPResourceUtil.getId("bjkyzh_myList"))
    val add=view.findViewById<TextView>(CPResourceUtil.getId("iv_add"))
    val aboutSm=view.findViewById<TextView>(CPResourceUtil.getId("small_info"))
    var smallAdapter=SmallAccountAdapter(ac)
    // Declared outside the click listener so the close button inside the about dialog can reach
    // the dialog that show returns.
    var smallDialog:AlertDialog?=null
    listView?.adapter = smallAdapter
    // The callback swaps in the new list and then notifies the adapter, so the ListView redraws
    // with the loaded entries.
    UserRequest.getSmallList(ac, true,{ list: ArrayList<SmallBeanItem> ->
        smallAdapter.setData(list)
        smallAdapter.notifyDataSetChanged()
    })
    aboutSm.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            var dialog = AlertDialog.Builder(
                activity,
                CPResourceUtil.getStyleId("kyzhLoadingDialog")
            )
            var inflate = LayoutInflater.from(activity)
                .inflate(CPResourceUtil.getLayoutId("bjkyzh_act_small_dialog_about"), null)
            dialog.setView(inflate)

            var btn: Button = inflate.findViewById(CPResourceUtil.getId("btn_close"))
            btn.setOnClickListener {
                // The button exists only after show returns and smallDialog is assigned, so a tap
                // always finds it set.
                smallDialog!!.dismiss()
            }
            smallDialog = dialog.show()
        }

    })
    // Receives the same adapter instance that the ListView is bound to.
    add.setOnClickListener(AddAccountClickListener(activity,ac,smallAdapter,null))
    return view
}

fun showChooseAccountDialog(activity: Activity,ac: Activity) {
    // Repeated calls while the dialog is visible on a live activity are ignored, so no second copy
    // stacks up.
    if (ad?.isShowing == true && ad?.ownerActivity?.isDestroyed == false) {
        return
    }

    val builder =
        AlertDialog.Builder(activity, CPResourceUtil.getStyleId("kyzhExceptionDialog"))
    // The dialog is created rather than shown here so the owner can be set first, because the
    // guard above checks ownerActivity.
    ad = builder.setView(getView(activity,ac)).create()
    ad?.setOwnerActivity(activity)
    ad?.show()
    // Window attributes are set after show. In landscape, for example, the width becomes 380 dip
    // converted to pixels by WindowUtil.dip2px.
    val config = activity.resources.configuration
    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // Landscape: docked to the right edge, fixed width, full height
        ad?.window?.let {
            it.setGravity(Gravity.RIGHT)
            it.decorView?.setPadding(0, 0, 0, 0)
            val lp: WindowManager.LayoutParams? = it.attributes
            lp?.width = WindowUtil.dip2px(ac,380f)
            lp?.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = lp
        }

    }else {
        ad?.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.decorView?.setPadding(0, 0, 0, 0)
            val lp: WindowManager.LayoutParams? = it.attributes
            lp?.width = WindowManager.LayoutParams.MATCH_PARENT
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }

    }
    // Touches outside the window leave the dialog open.
    ad?.setCanceledOnTouchOutside(false)
}
