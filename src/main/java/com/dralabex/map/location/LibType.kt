/*
 * Tags which location library produced a fix; Location defaults to NONE.
 */
package com.dralabex.map.location

enum class LibType {
    NATIVE, AMAP, HUAWEI, NONE
}
