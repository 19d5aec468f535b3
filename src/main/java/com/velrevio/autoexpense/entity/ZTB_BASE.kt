package com.velrevio.autoexpense.entity

/**基类
 */
open class ZTB_BASE {
    /**
     * Every ZTB_ entity inherits these three Int columns, each starting at 0.
     */
    var Z_ENT = 0
    var Z_OPT = 0
    var Z_PK = 0
}
