/*
 * Gives subclasses such as ZTB_AUTO three integer fields defaulting to zero.
 */
package com.velrevio.autoexpense.entity

/**基类
 */
open class ZTB_BASE {
    var z_ENT = 0
    var z_OPT = 0
    var z_PK = 0
}
