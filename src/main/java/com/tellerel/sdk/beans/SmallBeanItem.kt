/*
 * Holds one mutable record made of pid, uid, user_name and an integer changer.
 */
package com.tellerel.sdk.beans

data class SmallBeanItem(var pid:String, var uid:String, var user_name:String, var changer:Int) {
}
