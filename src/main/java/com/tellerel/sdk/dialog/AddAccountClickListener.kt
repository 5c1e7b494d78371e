/*
 * Shows a dialog for naming a new small account when its view is clicked. A non-blank name goes to
 * UserRequest.addSmall. Only when the server answers with code 1 does the dialog close and the
 * list reload through UserRequest.getSmallList, whose rows then replace the adapter's data.
 */
package com.tellerel.sdk.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.tellerel.sdk.http.request.UserRequest
import com.tellerel.sdk.utils.CPResourceUtil

/**
 * Opens the add-small-account dialog; a saved name is added on the server and the list refreshed.
 */
class AddAccountClickListener(
    private val context: Context,
    private val activity: Activity,
    private val adapter: SmallAccountAdapter,
    listener: AddAccountClickListener?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val view = LayoutInflater.from(context).inflate(CPResourceUtil.getLayoutId("bjkyzh_act_small_dialog_add"), null)
        val dialog = AlertDialog.Builder(context).setView(view).show()
        val etName = view.findViewById<EditText>(CPResourceUtil.getId("et_userName"))
        view.findViewById<Button>(CPResourceUtil.getId("btn_bc")).setOnClickListener {
            val name = etName.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(context, "请输入小号名称", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // This request shows its loading dialog on activity. A refused or failed add toasts
            // the answer's msg and leaves this dialog open for another try.
            UserRequest.addSmall(activity, name) {
                if (it.optInt("code") != 1) {
                    Toast.makeText(context, it.optString("msg"), Toast.LENGTH_SHORT).show()
                    return@addSmall
                }
                dialog.dismiss()
                // The reload passes false, so it shows no loading dialog. The whole list replaces
                // the adapter data, then the view redraws.
                UserRequest.getSmallList(activity, false) { list ->
                    adapter.setData(list)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        view.findViewById<Button>(CPResourceUtil.getId("btn_qx")).setOnClickListener { dialog.dismiss() }
    }
}
