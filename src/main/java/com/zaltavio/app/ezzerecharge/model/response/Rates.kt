/*
 * One service rate row with snake_case fields: conversion rate, fee and commission percentages,
 * fixed fee and an enabled flag.
 */
package com.zaltavio.app.ezzerecharge.model.response

import java.io.Serializable

class Rates : Serializable {
    var id: Int? = null
    var service_id: String? = null
    var conversion_rate: Double? = null
    var fee_pct: Double? = null
    var commission_pct: Double? = null
    var fixed_fee: Double? = null
    var enabled: Boolean? = null
}
