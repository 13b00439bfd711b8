package com.zm.common.util

object Utils {
    /** Null, or an empty collection. */
    fun isEmpty(value: Any?) = value == null || (value is Collection<*> && value.isEmpty())
}
