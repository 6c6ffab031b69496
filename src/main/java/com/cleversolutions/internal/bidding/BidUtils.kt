/*
 * Collects device, app and user data for bid requests, and reads and fills bid responses.
 * updateFromRemoteData fills the shared fields. Some fields are refreshed on every call. User
 * agent, screen metrics, advertising ID, operator name and local IP are read only on the first
 * call, guarded by initialized. getScreenSize reads the stored screen sides, and getConnectionType
 * keeps its own one-minute cache. parseBidResponse picks one bid out of a response, and
 * applyAuctionMacros fills ${AUCTION_*} placeholders in a URL from that BidResponse.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.webkit.WebSettings
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.internal.AdsInternal
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.mediation.MediationManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.NetworkInterface
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Collections
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object BidUtils {

	/**
	 * Overwritten on every updateFromRemoteData call, including with null.
	 */
	private var privacyData: String? = null
	var appName = ""
	var appVersion = ""
		private set
	/**
	 * Filled once, from WebSettings' default user agent; empty before the first update or if that
	 * call fails.
	 */
	var userAgent = ""
		private set
	/**
	 * Set from remote data when it carries an IP; the local interface scan runs only if it is
	 * still empty on the first update.
	 */
	var userIP = ""
	var advertisingId = ""
	var appCategories = ""
		private set
	var blockedAdCategories = ""
		private set

	/**
	 * Read once when the object is first used; a failure logs the error and leaves an empty
	 * string.
	 */
	val deviceBrand: String = try {
		Build.BRAND
	} catch (e: Exception) {
		Log.e("CAS", "Catch Get device Brand:" + e.javaClass.name, e)
		""
	}
	val deviceModel: String = try {
		Build.MODEL
	} catch (e: Exception) {
		Log.e("CAS", "Catch Get device Model:" + e.javaClass.name, e)
		""
	}
	val osVersion: String = try {
		Build.VERSION.RELEASE
	} catch (e: Exception) {
		Log.e("CAS", "Catch Get OS Version:" + e.javaClass.name, e)
		""
	}
	var networkOperatorName = ""
		private set
	/**
	 * Stays 1 until updateScreenMetrics runs, which sets 4 or 5, or 1 again if display metrics
	 * cannot be read.
	 */
	var deviceType = 1
		private set

	private var initialized = false

	/**
	 * Together with cachedNetworkType, this gives getConnectionType a one-minute cache.
	 */
	private var networkCheckTime: Long = 0
	private var cachedNetworkType: Int = 0

	/**
	 * Screen sides are stored regardless of orientation, and both are 0 until updateScreenMetrics
	 * succeeds.
	 */
	private var screenShortSide: Int = 0
	private var screenLongSide: Int = 0

	/**
	 * Walks seatbid arrays in order and returns the first bid whose impid equals auctionId, with
	 * seat, bidid and currency (default USD) taken from its parents; returns null if nothing
	 * matches.
	 */
	fun parseBidResponse(obj: JSONObject, auctionId: String): BidResponse? {
		// Get bid items from JSON
		try {
			val seatBidList = obj.getJSONArray("seatbid")
			var seatIndex = 0
			val seatBidCount = seatBidList.length()
			// The count checks are needed because do-while reads index 0 before testing, which
			// would throw on an empty array.
			if (seatBidCount > 0) {
				do {
					val seatBid = seatBidList.getJSONObject(seatIndex++)
					val bidList = seatBid.getJSONArray("bid")
					val bidCount = bidList.length()
					if(bidCount > 0){
						var bidIndex = 0

						do{
							val bidItem = bidList.getJSONObject(bidIndex++)
							// Check bid item for multi bid response
							if (bidItem.optString("impid") == auctionId) {
								return BidResponse(bidItem,
									seatBid.optString("seat"),
									obj.optString("bidid"),
									obj.optString("cur", "USD")
								)
							}

						} while (bidIndex < bidCount)
					}

				} while (seatIndex < seatBidCount)

			}
		} catch (e: Exception){
			// A missing seatbid or bid array throws JSONException, so the result is null, as if
			// nothing matched.
			Log.e("CAS", "Catch Create bid response:" + e.javaClass.name, e)
		}
		return null
	}

	// Apply auction macros
	fun applyAuctionMacros(url: String, clearingPrice: Double, loss: Int, response: BidResponse): String {
		// With no json, impid is empty, so both ID macros become empty.
		val impId = response.json?.optString("impid") ?: ""
		// Prints up to seven fraction digits with English symbols, so the decimal mark is a dot in
		// any locale: 1.50 prints as 1.5, and 2.0 as 2.
		val priceFormat = DecimalFormat("0.#######", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
		// Every occurrence of each placeholder is replaced. AUCTION_MBR is the clearing price over
		// the bid price: 1.5 against 2.0 gives 0.75, and a bid under 0.00001 divides by 1.
		return url
			.replace("\${AUCTION_ID}", impId)
			.replace("\${AUCTION_IMP_ID}", impId)
			.replace("\${AUCTION_BID_ID}", response.bidId)
			.replace("\${AUCTION_SEAT_ID}", response.seatId)
			.replace("\${AUCTION_AD_ID}", response.json?.optString("adid") ?: "")
			.replace("\${AUCTION_CURRENCY}", response.currency)
			.replace("\${AUCTION_PRICE}", priceFormat.format(clearingPrice))
			.replace("\${AUCTION_MBR}", priceFormat.format(clearingPrice / if (response.price < 0.00001) 1.0 else response.price))
			.replace("\${AUCTION_LOSS}", String.format(Locale.ENGLISH, "%d", loss))
	}

	fun updateFromRemoteData(context: Context, remoteData: AdsSettingsData) {
		// Update User IP if got
		remoteData.userIP?.let { userIP = it }

		// Store some data
		appName = remoteData.appName ?: appName

		appCategories = try {
			buildJsonArrayField(remoteData.appCategories, "cat")
		} catch (e: Exception) {
			Log.e("CAS", "Catch Set App categories:" + e.javaClass.name, e)
			""
		}
		blockedAdCategories = try {
			buildJsonArrayField(remoteData.blockedAdCategories, "bcat")
		} catch (e: Exception) {
			Log.e("CAS", "Catch Set block ad categories:" + e.javaClass.name, e)
			""
		}
		privacyData = remoteData.privacy
		// Re-read on every call; a null versionName gives an empty string.
		appVersion = try {
			context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
		} catch (e: Exception) {
			Log.e("CAS", "Catch Get app version:" + e.javaClass.name, e)
			""
		}

		// Code below runs once per process; later calls refresh only the fields above.
		if (initialized) return
		initialized = true

		userAgent = try {
			WebSettings.getDefaultUserAgent(context)
		} catch (e: Exception) {
			Log.e("CAS", "Catch Get user agent:" + e.javaClass.name, e)
			""
		}

		updateScreenMetrics(context)

		loadAdvertisingId(context)

		try {
			val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
			// Only GSM phones give an operator name, and it is URL-encoded, so a space becomes a
			// plus sign.
			if(telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_GSM) {
				networkOperatorName = URLEncoder.encode(telephonyManager.networkOperatorName, "UTF-8")
			}
		} catch (e: Exception) {
			Log.e("CAS", "Catch Get network operator name:" + e.javaClass.name, e)
		}

		// userIP is set from remote data above, so a remote IP skips the local scan.
		if (userIP.isEmpty()) loadIpAddress()
	}

	/**
	 * Splits on commas and trims each item. "games, puzzle" with name cat gives
	 * "cat":["games","puzzle"], a fragment ending in a comma, not a full JSON value.
	 */
	private fun buildJsonArrayField(source: String?, name: String): String {
		if (source.isNullOrEmpty()) return ""
		val items = source.split(',').toMutableList()
		for (i in items.indices.reversed()) {
			items[i] = items[i].trim()
		}
		return "\"$name\":${JSONArray(items)},"
	}

	/**
	 * Maps format 1, 2 and 4 to adTypeECPM slots 0, 1 and 2, and any other format gives 1.0. A
	 * missing adapter or a value of 0 or less falls back to the AdMob value, and AdMob itself
	 * falls back to 1.0, so recursion goes at most one level deep.
	 */
	fun getNetworkEcpm(net: String, format: Int): Double {
		MediationManager.getMediation(net)?.apply {
			val ecpmValue = when (format) {
				1 -> adTypeECPM[0]
				2 -> adTypeECPM[1]
				4 -> adTypeECPM[2]
				else -> return 1.0
			}
			if (ecpmValue > 0f) return ecpmValue.toDouble()
		}?:return if (net == "AdMob") 1.0 else getNetworkEcpm("AdMob", format)
		return if (net == "AdMob") 1.0 else getNetworkEcpm("AdMob", format)
	}

	@Throws(JSONException::class)
	fun buildTargetingJson(): JSONObject {
		return JSONObject().apply {
			val settings = MobileAds.defaultSettings
			val yearOfBirth = settings.yearOfBirth
			// yob and gender are left out when unset, so the object may be empty.
			if (yearOfBirth > 0) {
				put("yob", yearOfBirth)
			}
			if (settings.gender == 1) {
				put("gender", "M")
			} else if (settings.gender == 2) {
				put("gender", "F")
			}
		}
	}

	@Throws(JSONException::class)
	fun buildLocationJson(): JSONObject {
		val json = JSONObject()
		val userLocation = MobileAds.defaultSettings.location
		// No location gives an empty object, not null.
		if (userLocation == null) return json
		return json.put("lat", userLocation.latitude)
			.put("lon", userLocation.longitude)
			.put("accuracy", userLocation.accuracy)
			.put("type", 1)
	}

	/**
	 * Portrait gives short by long; landscape, other orientations and failures give long by short.
	 */
	fun getScreenSize(context: Context): Point {
		try {
			if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				return Point(screenShortSide, screenLongSide)
			}
		} catch (t: Throwable) {
			Log.e("CAS", "Catch Get screen orientation:" + t.javaClass.name, t)
		}
		return Point(screenLongSide, screenShortSide)
	}

	// Connection type is cached for one minute
	fun getConnectionType(context: Context): Int {
		val currentTime = System.currentTimeMillis()
		// A check made less than 60000 ms ago returns the cached value.
		if (networkCheckTime > currentTime - 60000L) {
			return cachedNetworkType
		}
		try {
			// The time is stored before the query, so after a failure the next minute returns the
			// previous cachedNetworkType, not 0.
			networkCheckTime = currentTime
			val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			// With no active network this throws, and the method returns 0.
			val networkInfo = connectivityManager.activeNetworkInfo!!
			if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
				cachedNetworkType = 2
				return 2
			}
			val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
			// Mobile network generation by telephony network type
			val connectionType = when (telephonyManager.networkType) {
				// Telephony types are grouped into 4, 5 and 6, and any other type, unknown
				// included, gives 3.
				1, 2, 4, 7, 11 -> 4
				3, 5, 6, 8, 9, 10, 12, 14, 15 -> 5
				13 -> 6
				else -> 3
			}
			cachedNetworkType = connectionType
			return connectionType
		} catch (e: Exception) {
			Log.e("CAS", "Catch Get network class:" + e.javaClass.name, e)
			return 0
		}
	}

	private fun updateScreenMetrics(context: Context) {
		try {
			val metrics = context.resources.displayMetrics
			val width = metrics.widthPixels
			val height = metrics.heightPixels

			// Stores the sides by length so getScreenSize can order them by the current
			// orientation.
			if(width < height) {
				screenLongSide = height
				screenShortSide = width
			} else {
				screenLongSide = width
				screenShortSide = height
			}

			try {
				// Only an extra-large layout with one of the four listed densities gives 5. If
				// this block fails, deviceType keeps its earlier value.
				deviceType = if ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					val density = metrics.densityDpi
					if (
						density == DisplayMetrics.DENSITY_DEFAULT ||
						density == DisplayMetrics.DENSITY_HIGH ||
						density == DisplayMetrics.DENSITY_TV ||
						density == DisplayMetrics.DENSITY_XHIGH
					) 5 else 4
				} else {
					4
				}
			} catch (t: Throwable) {
				Log.e("CAS", "Catch Get Screen config metrics:" + t.javaClass.name, t)
			}
		} catch (t: Throwable) {
			// A failure to read the metrics resets both sides to 0 and deviceType to 1.
			deviceType = 1
			Log.e("CAS", "Catch Get Display metrics:" + t.javaClass.name, t)
			screenLongSide = 0
			screenShortSide = 0
		}
	}

	private fun loadAdvertisingId(context: Context) {
		try {
			// When config is 1, nothing is read and advertisingId keeps its value.
			if (MobileAds.settings.config == 1) return

			// Use stored advertising ID from local storage
			advertisingId = AdsInternal.loadString("advID")

			// If the Play services class is missing, the catch below keeps the stored ID.
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
			// This blocking call throws on the main thread; the catch then keeps the stored ID.
			val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
			// With limit ad tracking on, the ID and its stored copy are dropped.
			if (adInfo.isLimitAdTrackingEnabled) {
				advertisingId = ""
				AdsInternal.preferences?.edit()?.remove("advID")?.apply()
				return
			}
			val adId = adInfo.id ?: return
			advertisingId = adId

			// Save advertising ID to local storage
			AdsInternal.preferences?.edit()?.putString("advID", adId)?.apply()
		} catch (t: Throwable) {
			Log.w("CAS", "Google Advertising ID is not available in this device.")
		}
	}

	private fun loadIpAddress() {
		try {
			// Skips loopback, IPv6 (any colon) and 192.168. addresses. The break leaves only the
			// inner loop, so a later interface whose first non-loopback address qualifies replaces
			// the value.
			Collections.list(NetworkInterface.getNetworkInterfaces()).forEach { intf ->
				for (addr in Collections.list(intf.inetAddresses)) {
					if (addr.isLoopbackAddress) continue
					val sAddr = addr.hostAddress
					if (sAddr != null && sAddr.indexOf(':') < 0 && !sAddr.startsWith("192.168.")) {
						userIP = sAddr
					}
					if(userIP.isNotEmpty()) break
				}
			}
		} catch (e: Exception) {
			Log.e("CAS", "Catch Get IP Address:" + e.javaClass.name, e)
		}
	}
}
