/*
 * Turns service ids, operator codes and raw status strings into display names, drawable icons and
 * colour resources, and builds the service lists shown to the user. makeServiceList and
 * makeCountryServiceList rename each passed Service in place, using map or the mobile-banking
 * flag. They then look up its icon and colour by that new name through getIconOfService and
 * getColorOfService, where !! throws for any name those two lookups do not match. Both builders
 * keep only the first Service for each name.
 */
package com.zaltavio.app.ezzerecharge.model

import com.zaltavio.app.ezzerecharge.R

class KnownServices {
    companion object {

        /**
         * These display names are var, so reassigning one changes what the icon and colour lookups
         * and the lists below match against.
         */
        var flexiload = "Flexiload"
        var mobileBanking = "Mobile Banking"
        var bkash = "bKash"
        var dbbl = "Rocket"
        var nagad = "Nagad"
        var global = "Global"

        var modeFlexiload = "flexiload"
        var modeMobileBanking = "mobileBanking"
        var history = "History"
        var Pending = "Pending"
        var packages = "Packages"
        var packagesId = "packages-id"
        var flexiload_id = "flexiload"
        var global_id = "global"
        val flexiloadIds = arrayListOf("47001", "47002", "47003", "47004", "47007")
        val bKashIds = arrayListOf("bkashco", "bkash")
        val dbblIds = arrayListOf("dbbl", "dbblco")
        val nagadIds = arrayListOf("nagad", "nagadco")
        val globalRecharge = "Global Recharge"
        val mobileTopUp = "Mobile TopUp"
        /**
         * Holds exactly the keys of map and map_new, i.e. the union of flexiloadIds, bKashIds,
         * dbblIds and nagadIds.
         */
        val allKnownIds = arrayListOf("nagad", "nagadco", "dbbl", "dbblco", "bkashco", "bkash", "47001", "47002", "47003", "47004", "47007")
        /**
         * Matches the exact, case-sensitive display name; flexiload and mobileTopUp share one
         * drawable, and any other name, including globalRecharge, gives null.
         */
        fun getIconOfService(serviceName : String): Int? {
            if (serviceName == flexiload) {
                return R.drawable.flexiload
            } else if (serviceName == dbbl) {
                return R.drawable.rocket
            } else if (serviceName == bkash) {
                return R.drawable.bkash
            } else if (serviceName == nagad) {
                return R.drawable.nagad
            } else if (serviceName == mobileTopUp) {
                return R.drawable.flexiload
            } else if (serviceName == global) {
                return R.drawable.globe
            } else if (serviceName == mobileBanking) {
                return R.drawable.mobile_banking
            }
            return null
        }

        /**
         * Accepts the same seven names as getIconOfService, so a name that has an icon also has a
         * colour; mobileBanking reuses the Pending colour.
         */
        fun getColorOfService(serviceName : String): Int? {
            if (serviceName == flexiload) {
                return R.color.Flexiload
            } else if (serviceName == dbbl) {
                return R.color.Rocket
            } else if (serviceName == bkash) {
                return R.color.bKash
            } else if (serviceName == nagad) {
                return R.color.nagad
            } else if (serviceName == mobileTopUp) {
                return R.color.Flexiload
            } else if (serviceName == global) {
                return R.color.global
            } else if (serviceName == mobileBanking) {
                return R.color.Pending
            }
            return null
        }

        val servicesName = hashMapOf(
                KnownOperators.gp_code to KnownOperators.gp,
                KnownOperators.robi_code to KnownOperators.robi,
                KnownOperators.banglalink_code to KnownOperators.banglalink,
                KnownOperators.teletalk_code to KnownOperators.teletalk,
                KnownOperators.airtel_code to KnownOperators.airtel,
                "91" to KnownOperators.india,
                "bkash" to KnownOperators.bKash,
                "bkashco" to KnownOperators.bKashCo,
                "dbbl" to KnownOperators.dbbl,
                "dbblco" to KnownOperators.dbblco,
                "nagad" to KnownOperators.nagad,
                "nagadco" to KnownOperators.nagadco,
                "nepal" to KnownOperators.nepal,
                "EzCash" to KnownOperators.EzCash
        )

        /**
         * Keyed by a three-character number prefix, e.g. "017" gives gp; the caller must pass just
         * the prefix, since the lookup is an exact key match.
         */
        val services = hashMapOf(
                "012" to KnownOperators.airtel,
                "013" to KnownOperators.gp,
                "014" to KnownOperators.banglalink,
                "015" to KnownOperators.teletalk,
                "016" to KnownOperators.airtel,
                "017" to KnownOperators.gp,
                "018" to KnownOperators.robi,
                "019" to KnownOperators.banglalink

        )

        /**
         * Every value here is a name both resource lookups accept, so the !! calls after a
         * successful map lookup find a drawable and a colour.
         */
        val map = hashMapOf(
                "47001" to flexiload,
                "47002" to flexiload,
                "47003" to flexiload,
                "47004" to flexiload,
                "47007" to flexiload,
                "bkash" to bkash,
                "bkashco" to bkash,
                "dbbl" to dbbl,
                "dbblco" to dbbl,
                "nagad" to nagad,
                "nagadco" to nagad
        )
        /**
         * Same keys as map, but the top-up ids give mobileTopUp instead of flexiload.
         */
        val map_new = hashMapOf(
                "47001" to mobileTopUp,
                "47002" to mobileTopUp,
                "47003" to mobileTopUp,
                "47004" to mobileTopUp,
                "47007" to mobileTopUp,
                "bkash" to bkash,
                "bkashco" to bkash,
                "dbblco" to dbbl,
                "dbbl" to dbbl,
                "nagad" to nagad,
                "nagadco" to nagad
        )

        /**
         * Raw status to label; note "waiting" is shown as "Pending".
         */
        val status = hashMapOf(
                "waiting" to "Pending",
                "success" to "Completed",
                "refunded" to "Refunded",
                "canceled" to "Canceled",
                "preparing" to "Preparing",
                "processed" to "Processed",
                "processing" to "Processing",
                "incomplete" to "Incomplete",
                "failed" to "Failed"

        )
        /**
         * Uses the same keys as status, so any status with a label also has a colour.
         */
        val statusColor = hashMapOf(
                "waiting" to R.color.add_employer_red,
                "success" to R.color.colorGreen,
                "refunded" to R.color.Flexiload,
                "canceled" to R.color.add_employer_red,
                "preparing" to R.color.Flexiload,
                "processed" to R.color.Flexiload,
                "processing" to R.color.Flexiload,
                "incomplete" to R.color.add_employer_red,
                "failed" to R.color.add_employer_red

        )

        /**
         * Builds the default-country list, optionally framed by a Flexiload entry first and a
         * Global entry last.
         */
        fun makeServiceList(userServices: List<Service>, addGlobal: Boolean = true): List<Service> {
            val result = arrayListOf<Service>()
            if (addGlobal) {
                // Placed first so that, under the first-wins filter below, it outlasts any user
                // service also named flexiload.
                result.add(makeFlexiService())
            }

            userServices.forEach {
                // Services whose country is not the default are left out entirely.
                if (it.country.is_default) {
                    val name = map[it.id]
                    if (name != null) {
                        // The banking flag overrides the mapped name, e.g. id "bkash" with
                        // is_mobile_banking becomes mobileBanking rather than bkash.
                        if (it.is_mobile_banking) {
                            it.name = mobileBanking
                        } else {
                            it.name = name
                        }
                        it.icon_id = getIconOfService(it.name)!!
                        it.service_name_color = getColorOfService(it.name)!!
                    } else {
                        // For ids not in map the icon and colour stay as they were; if both flags
                        // are set, the second assignment wins and the name is mobileBanking.
                        if (it.is_mobile_top_up) {
                            it.name = flexiload
                        }
                        if (it.is_mobile_banking) {
                            it.name = mobileBanking
                        }

                    }
                    result.add(it)
                }
            }
            if (addGlobal) {
                result.add(makeGlobalService())
            }

            //Removing duplicates
            val seen = HashSet<String>()
            // seen.add is false for a repeated name, so only the earliest entry of each name
            // survives, e.g. "bkash" and "bkashco" both named bKash keep just the first.
            val uniqueList = result.filter { seen.add(it.name) }
            return uniqueList
        }

        /**
         * Keeps only services of the given country that are not top-ups, with no Flexiload or
         * Global entries added.
         */
        fun makeCountryServiceList(userServices: List<Service>, country: Country): List<Service> {

            val result = arrayListOf<Service>()
            userServices.forEach {
                if (it.is_mobile_banking) {
                    // Mobile-banking services are always renamed to mobileBanking, so after the
                    // filter at most one of them remains.
                    if (it.country.id == country.id && !it.is_mobile_top_up) {

                        if (mobileBanking != null) {
                            it.name = mobileBanking
                            it.icon_id = getIconOfService(it.name)!!
                            it.service_name_color = getColorOfService(it.name)!!
                        }
                        result.add(it)
                    }
                } else if (it.country.id == country.id && !it.is_mobile_top_up) {

                    // Ids missing from map keep their own name, icon and colour.
                    val name = map[it.id]
                    if (name != null) {
                        it.name = name
                        it.icon_id = getIconOfService(it.name)!!
                        it.service_name_color = getColorOfService(it.name)!!
                    }
                    result.add(it)
                }
            }


            //Removing duplicates
            val seen = HashSet<String>()
            val uniqueList = result.filter { seen.add(it.name) }
            return uniqueList
        }


        /**
         * Builds a new placeholder each call, with id flexiload_id and the flexiload name's
         * resources.
         */
        private fun makeFlexiService(): Service {
            val service = Service()
            service.id = flexiload_id
            service.name = flexiload
            service.icon_id = getIconOfService(service.name)!!
            service.service_name_color = getColorOfService(service.name)!!
            return service
        }
        /**
         * Builds a new placeholder each call, with id global_id and the global name's resources.
         */
        private fun makeGlobalService(): Service {
            val service = Service()
            service.id = global_id
            service.name = global
            service.icon_id = getIconOfService(service.name)!!
            service.service_name_color = getColorOfService(service.name)!!
            return service
        }

    }
}
