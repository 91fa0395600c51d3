/*
 * Describes one backup; id, name and size are fixed, while title stays mutable.
 */
package com.DalmeVia.ScooterHelper.model

data class BackupItem(val id:String,
                      val name:String,
                      var title:String,
                      val size:Long)
