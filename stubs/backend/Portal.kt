// Stand-in for the recharge portal's server, which cannot be had here: its state, seed and rules.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.roundToLong

class Fail(val code: Int, message: String) : Exception(message)

fun fail(code: Int, message: String): Nothing = throw Fail(code, message)

class Country(var id: Int = 0, var name: String = "", var is_default: Boolean = false)

class Service(
    var id: String = "", var name: String = "", var prefix: String? = null, var country: Int = 0,
    var is_mobile_banking: Boolean = false, var is_mobile_top_up: Boolean = false, var enabled: Boolean = true,
    var require_pin: Boolean = false, var minimum_amount: Long = 0, var maximum_amount: Long = 0,
    var minimumNumberLength: Int = 11, var numberTypes: List<JsonObject> = listOf(), var packages: List<JsonObject> = listOf()
)

class Rate(
    var id: Int = 0, var service_id: String = "", var conversion_rate: Double = 1.0, var fee_pct: Double = 0.0,
    var commission_pct: Double = 0.0, var fixed_fee: Double = 0.0, var enabled: Boolean = true
)

class Account(
    var id: Int = 0, var parent: Int? = null, var username: String = "", var password: String = "", var pin: String = "",
    var level: Int = 1, var balance: Long = 0, var creditLimit: Long = 0, var enabled: Boolean = true,
    var overbalanceAllowed: Boolean = false, var apiAllowed: Boolean = false, var canAddReseller: Boolean = true,
    var fullName: String? = null, var phoneNumber: String? = null, var email: String? = null,
    var deviceName: String? = null, var deviceKey: String? = null, var rates: MutableList<Rate> = mutableListOf()
)

class Request(
    val id: Int, val user: Int, val service: String, val number: String, val amount: Long, val cost: Long,
    val balance: Long, val at: Long, var status: String = "waiting", var txn: String? = null
)

class Payment(val id: Int, val from: Int, val to: Int, val amount: Long, val type: Int, val note: String?, val balance: Long, val at: Long)

class Seed(
    var domains: List<String> = listOf(), var notice: String = "", var settleSeconds: Long = 0,
    var countries: List<Country> = listOf(), var services: List<Service> = listOf(), var accounts: MutableList<Account> = mutableListOf()
)

class Portal(seed: Seed) {
    val accounts = seed.accounts
    val requests = mutableListOf<Request>()
    val payments = mutableListOf<Payment>()
    val deviceTokens = mutableMapOf<String, Int>()
    var settleMs = seed.settleSeconds * 1000
    val domains = seed.domains.toMutableList()
    private val notice = seed.notice
    private val countries = seed.countries
    private val services = seed.services.associateBy { it.id }
    private val otpTokens = mutableMapOf<String, Int>()
    private val sessions = mutableMapOf<String, Account>()
    private val gson = Gson()
    private var rateIds = 0

    init {
        accounts.forEach { a -> a.rates.forEach { it.id = ++rateIds } }
    }

    fun account(username: String) = accounts.firstOrNull { it.username == username }

    @Synchronized
    fun handle(method: String, path: String, q: Map<String, String>, b: JsonObject, token: String?): Any {
        val now = System.currentTimeMillis()
        requests.filter { it.status == "waiting" && now - it.at >= settleMs }.forEach { it.status = "success"; it.txn = "TX%08d".format(it.id) }
        val p = path.trim('/').split('/').drop(1)
        val key = "$method " + p.joinToString("/") { if (it.toIntOrNull() != null) "#" else it }
        when (key) {
            "GET domains" -> return mapOf("domainList" to domains)
            "POST login" -> return login(b)
            "POST login/pin" -> return verifyPin(b)
            "POST device-tokens" -> return b.also { deviceTokens.merge(b.str("token") ?: "", 1, Int::plus) }
        }
        val me = sessions[token] ?: fail(400, "Invalid token")
        if (method == "POST" && p.firstOrNull() == "requests") return flexi(me, p.drop(1).joinToString("/"), b, now)
        val id = p.getOrNull(1)?.toIntOrNull() ?: 0
        return when (key) {
            "GET device" -> if (me.deviceKey != null) fail(403, "Device already locked") else mapOf<String, Any>()
            "POST device/lock" -> {
                if (me.deviceKey != null) fail(403, "Device already locked")
                me.deviceName = b.str("device_name")
                me.deviceKey = UUID.randomUUID().toString()
                mapOf("device_key" to me.deviceKey, "device_locked" to true)
            }
            "POST device/unlock" -> {
                if (me.deviceKey == null || me.deviceKey != b.str("device_key")) fail(400, "Invalid device key")
                me.deviceKey = null
                me.deviceName = null
                mapOf("device_locked" to false)
            }
            "POST otp" -> if (b.str("code") != me.pin) fail(400, "Invalid PIN") else mapOf("code" to (100000..999999).random().toString())
            "GET account" -> mapOf(
                "balance" to me.balance, "balanceLimit" to me.creditLimit, "latestUpdate" to notice,
                "services" to services.values.filter { s -> s.enabled && rateOf(me, s.id)?.enabled == true }.map(::svc),
                "countries" to countries, "allServices" to services.values.filter { it.enabled }.map(::svc),
                "user" to mapOf(
                    "id" to me.id, "username" to me.username, "credit_limit" to me.creditLimit, "enabled" to me.enabled,
                    "api_allowed" to me.apiAllowed, "level" to me.level, "overbalance_allowed" to me.overbalanceAllowed
                )
            )
            "GET account/balance" -> mapOf("balance" to me.balance)
            "GET history", "GET history/pending" -> mapOf("items" to requests.filter { it.user == me.id && (p.size == 1 || it.status == "waiting") }.reversed().map(::item))
            "GET usage" -> usage(me, when (q["report_type"]?.trim()) {
                "my_account" -> listOf(me)
                "" -> descendants(me)
                else -> listOf(me) + descendants(me)
            }, q)
            "GET usage/total" -> usage(me, q["user"]?.toIntOrNull()?.let { listOf(visible(me, it)) } ?: (listOf(me) + descendants(me)), q)
            "GET balance-report" -> payments.filter { it.from == me.id }.let { mine ->
                mapOf(
                    "myBalance" to me.balance, "childTotalBalance" to accounts.filter { it.parent == me.id }.sumOf { it.balance },
                    "totalPayment" to mine.filter { it.type == 1 }.sumOf { it.amount }, "totalCollection" to mine.filter { it.type == -1 }.sumOf { it.amount }
                )
            }
            "GET resellers" -> mapOf("items" to descendants(me).filter { a -> q["level"]?.toIntOrNull()?.let { it == a.level } ?: true }.map { a ->
                mapOf(
                    "id" to a.id, "username" to a.username, "credit_limit" to a.creditLimit, "enabled" to a.enabled,
                    "overbalance_allowed" to a.overbalanceAllowed, "api_allowed" to a.apiAllowed, "level" to a.level,
                    "locked" to (a.deviceKey != null), "phone_number" to a.phoneNumber, "last_transaction" to mapOf("balance" to a.balance)
                )
            })
            "POST resellers" -> create(me, b)
            "GET resellers/#", "GET resellers/#/rates" -> reseller(visible(me, id))
            "PUT resellers/#" -> visible(me, id).let { edit(it, b); mapOf("success" to true, "data" to mapOf("id" to it.id)) }
            "PUT resellers/#/rates" -> visible(me, id).let { a ->
                if (b.str("pin") != me.pin) fail(400, "Invalid PIN")
                b.getAsJsonArray("rates")?.forEachIndexed { i, e ->
                    val o = e.asJsonObject
                    a.rates.getOrNull(i)?.apply {
                        o.str("conversionRate")?.let { conversion_rate = it.toDouble() }
                        o.str("feePct")?.let { fee_pct = it.toDouble() / 100 }
                        o.str("commissionPct")?.let { commission_pct = it.toDouble() / 100 }
                        o.str("enabled")?.let { enabled = it.toBoolean() }
                    }
                }
                reseller(a)
            }
            "POST resellers/#/payments" -> pay(me, visible(me, id), b, now)
            "GET resellers/#/payments/sent", "GET resellers/#/payments/received" -> visible(me, id).let { a ->
                val sent = p[3] == "sent"
                mapOf("mode" to p[3], "items" to payments.filter { it.to == a.id }.reversed().map {
                    mapOf(
                        "user" to mapOf("username" to accounts.first { u -> u.id == if (sent) it.to else it.from }.username),
                        "amount" to it.amount, "balance" to it.balance, "type" to it.type, "note" to it.note, "updated_on" to stamp(it.at)
                    )
                })
            }
            "GET services/default" -> mapOf(
                "items" to services.values.filter { s -> countries.any { it.id == s.country && it.is_default } }.map(::svc),
                "allServices" to services.values.map(::svc), "rates" to me.rates
            )
            "POST account/password" -> change(b.str("currentPassword") == me.password, b.str("newPassword"), b.str("confirmPassword"), "password", ::strong) { me.password = it }
            "POST account/pin" -> change(b.str("currentPin") == me.pin, b.str("newPin"), b.str("confirmPin"), "PIN", ::isPin) { me.pin = it }
            else -> fail(404, "Not found")
        }
    }

    private fun login(b: JsonObject): Any {
        val a = account(b.str("username") ?: "")
        if (a == null || a.password != b.str("password")) fail(401, "Invalid username or password")
        if (!a.enabled) fail(403, "Account is disabled")
        return mapOf("otp_token" to UUID.randomUUID().toString().also { otpTokens[it] = a.id })
    }

    private fun verifyPin(b: JsonObject): Any {
        val otp = b.str("otp_token") ?: ""
        val a = accounts.firstOrNull { it.id == otpTokens[otp] && it.username == b.str("username") } ?: fail(400, "Invalid token")
        if (a.pin != b.str("code")) fail(400, "Invalid PIN")
        otpTokens.remove(otp)
        return mapOf("token" to UUID.randomUUID().toString().also { sessions[it] = a })
    }

    private fun flexi(me: Account, path: String, b: JsonObject, now: Long): Any {
        val number = b.str("mobileNumber") ?: ""
        val s = services[path] ?: services[b.str("service")]
            ?: if (path == "flexiload") services.values.firstOrNull { it.is_mobile_top_up && prefixOk(it, number) } else null
        val rate = s?.let { rateOf(me, it.id) }
        if (s == null || rate == null || !s.enabled || !rate.enabled) return flash("Service is not available")
        val amount = b.str("amount")?.toBigDecimalOrNull()?.movePointRight(2)?.toLong()
        val form = mapOf(
            "mobileNumber" to when {
                number.isEmpty() || !number.all(Char::isDigit) -> "Invalid mobile number"
                !prefixOk(s, number) -> "Mobile number must start with ${s.prefix}"
                number.length != s.minimumNumberLength -> "Enter ${s.minimumNumberLength} digits mobile number"
                else -> null
            },
            "amount" to if (amount == null || amount < s.minimum_amount || amount > s.maximum_amount)
                "Amount must be between ${money(s.minimum_amount)} and ${money(s.maximum_amount)}" else null
        ).filterValues { it != null }.mapValues { err(it.value!!) }
        if (form.isNotEmpty()) return mapOf("success" to false, "form" to mapOf("children" to form))
        val types = s.numberTypes.map { it.get("value").asString }
        if (types.isNotEmpty() && b.str("numberType") !in types) return flash("Invalid number type")
        if (s.require_pin && b.str("pin") != me.pin) return flash("Invalid PIN")
        val cost = cost(rate, amount!!)
        if (!canSpend(me, cost)) return flash("Insufficient balance")
        me.balance -= cost
        requests += Request(requests.size + 1, me.id, s.id, number, amount, cost, me.balance, now)
        return mapOf("success" to true)
    }

    private fun usage(me: Account, users: List<Account>, q: Map<String, String>): Any {
        val from = q["from"]?.let(::date) ?: 0
        val range = from..(q["to"]?.let { date(it) + 86_399_999 } ?: Long.MAX_VALUE)
        val ids = users.map { it.id }
        val pays = payments.filter { it.to in ids && it.at in range }
        return mapOf(
            "usages" to requests.filter { it.user in ids && it.at in range }.groupBy { it.service }.map { (sid, rs) ->
                mapOf(
                    "service" to svc(services.getValue(sid)), "amount" to rs.sumOf { it.amount }, "cost" to rs.sumOf { it.cost },
                    "rs_cost" to rs.sumOf { it.cost }, "my_cost" to rs.sumOf { r -> rateOf(me, sid)?.let { cost(it, r.amount) } ?: r.cost }
                )
            },
            "totalReceived" to pays.filter { it.type == 1 }.sumOf { it.amount }, "totalReturn" to pays.filter { it.type == -1 }.sumOf { it.amount }
        )
    }

    private fun create(me: Account, b: JsonObject): Any {
        if (!me.canAddReseller || me.level <= 1) fail(403, "You cannot add resellers")
        val username = b.str("username") ?: ""
        val errors = mapOf(
            "username" to if (username.length < 5) "Username must have at least 5 characters" else if (account(username) != null) "Username is already taken" else null,
            "plainPassword" to if (strong(b.str("plainPassword"))) null else "Password must have 8 characters with capital and small letters and numbers",
            "pin" to if (isPin(b.str("pin"))) null else "PIN must have 4 digits"
        )
        if (errors.values.any { it != null }) return mapOf("success" to false, "form" to mapOf("children" to
            listOf("fullName", "plainPassword", "pin", "nid", "username", "email", "phoneNumber").associateWith { errors[it]?.let(::err) ?: listOf<Any>() }))
        val a = Account(accounts.maxOf { it.id } + 1, me.id, username, b.str("plainPassword")!!, b.str("pin")!!, me.level - 1)
        a.rates = me.rates.map { Rate(++rateIds, it.service_id, it.conversion_rate, it.fee_pct, it.commission_pct, it.fixed_fee, it.enabled) }.toMutableList()
        edit(a, b)
        accounts += a
        return mapOf("success" to true, "data" to mapOf("id" to a.id), "flashes" to mapOf("success" to listOf("Reseller created")))
    }

    private fun edit(a: Account, b: JsonObject) {
        b.str("fullName")?.let { a.fullName = it }
        b.str("phoneNumber")?.let { a.phoneNumber = it }
        b.str("email")?.let { a.email = it }
        b.str("creditLimit")?.toBigDecimalOrNull()?.let { a.creditLimit = it.movePointRight(2).toLong() }
        b.str("enabled")?.let { a.enabled = it.toBoolean() }
        b.str("overbalanceAllowed")?.let { a.overbalanceAllowed = it.toBoolean() }
        b.str("canAddReseller")?.let { a.canAddReseller = it.toBoolean() }
        b.getAsJsonObject("serviceRatesSelection")?.entrySet()?.forEach { (sid, v) ->
            rateOf(a, sid)?.enabled = v.asJsonObject.str(sid)?.toBoolean() ?: true
        }
    }

    private fun pay(me: Account, a: Account, b: JsonObject, now: Long): Any {
        if (b.str("pin") != me.pin) fail(400, "Invalid PIN")
        val amount = b.str("amount")?.toBigDecimalOrNull()?.movePointRight(2)?.toLong()?.takeIf { it > 0 } ?: fail(400, "Invalid amount")
        val type = if (b.str("type") == "-1") -1 else 1
        if (if (type == 1) !canSpend(me, amount) else a.balance < amount) fail(400, "Insufficient balance")
        me.balance -= type * amount
        a.balance += type * amount
        payments += Payment(payments.size + 1, me.id, a.id, amount, type, b.str("note"), a.balance, now)
        return reseller(a)
    }

    private fun reseller(a: Account) = mapOf(
        "success" to true, "rates" to a.rates, "data" to mapOf(
            "fullName" to a.fullName, "phoneNumber" to a.phoneNumber, "creditLimit" to money(a.creditLimit), "username" to a.username,
            "email" to a.email, "enabled" to a.enabled, "overbalanceAllowed" to a.overbalanceAllowed, "canAddReseller" to a.canAddReseller,
            "rates" to a.rates.map { mapOf("service" to mapOf("id" to it.service_id), "enabled" to it.enabled) }
        )
    )

    private fun change(current: Boolean, new: String?, confirm: String?, what: String, valid: (String?) -> Boolean, set: (String) -> Unit): Any {
        val error = when {
            !current -> "Current $what is wrong"
            new != confirm -> "New $what and confirm $what do not match"
            !valid(new) -> "New $what is not valid"
            else -> null
        }
        if (error == null) set(new!!)
        return mapOf("success" to (error == null), "message" to (error ?: what.replaceFirstChar { it.uppercase() } + " changed"))
    }

    private fun item(r: Request) = mapOf(
        "service_id" to r.service, "status" to r.status, "created_on" to stamp(r.at), "amount" to r.amount, "cost" to r.cost,
        "balance" to r.balance, "mobile_number" to r.number, "txn_id" to r.txn, "public_message" to if (r.txn == null) "Request is pending" else "Recharge successful"
    )

    private fun svc(s: Service) = gson.toJsonTree(s).asJsonObject.apply { add("country", gson.toJsonTree(countries.first { it.id == s.country })) }

    private fun descendants(a: Account): List<Account> = accounts.filter { it.parent == a.id }.flatMap { listOf(it) + descendants(it) }

    private fun visible(me: Account, id: Int) = (listOf(me) + descendants(me)).firstOrNull { it.id == id } ?: fail(404, "Reseller not found")

    private fun rateOf(a: Account, sid: String) = a.rates.firstOrNull { it.service_id == sid }

    private fun cost(r: Rate, amount: Long) = (amount * r.conversion_rate * (1 + r.fee_pct - r.commission_pct) + r.fixed_fee * 100).roundToLong()

    private fun canSpend(a: Account, x: Long) = a.overbalanceAllowed || a.balance - x >= -a.creditLimit

    private fun prefixOk(s: Service, n: String) = s.prefix?.split(",")?.any { n.startsWith(it.trim()) } ?: true

    private fun strong(p: String?) = p != null && p.length >= 8 && p.any(Char::isUpperCase) && p.any(Char::isLowerCase) && p.any(Char::isDigit)

    private fun isPin(p: String?) = p != null && p.length == 4 && p.all(Char::isDigit)

    private fun flash(error: String) = mapOf("success" to false, "flashes" to mapOf("error" to listOf(error)))

    private fun err(message: String) = mapOf("errors" to listOf(message))

    private fun money(x: Long) = String.format(Locale.US, "%.2f", x / 100.0)

    private fun stamp(t: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(t))

    private fun date(s: String) = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(s)!!.time

    private fun JsonObject.str(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString

    companion object {
        fun load(resource: String) = Portal(Gson().fromJson(Portal::class.java.classLoader.getResourceAsStream(resource)!!.reader(), Seed::class.java))
    }
}
