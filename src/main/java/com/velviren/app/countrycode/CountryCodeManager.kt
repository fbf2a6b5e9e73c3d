/*
 * Keeps the app's list of country codes and the selected code in two BehaviorRelays, filled from
 * the local store and refreshed from the repository. On first access the object emits any stored
 * list and default at once, then fetches fresh codes, saves them and emits them again.
 * startCountryCodePopup fetches first when nothing is cached, then shows a popup with preferred
 * entries first and pushes the clicked entry into the selected-code relay. addLocalCountryCode
 * records entries that the popup then lists near the top.
 */
package com.velviren.app.countrycode

import android.content.Context
import android.view.View
import android.widget.Toast
import com.velviren.app.R
import com.velviren.app.data.VelviRenRepositoryImpl
import com.velviren.app.localstore.VelviRenLocalStore
import com.velviren.app.ui.common.rx.RxPopup
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import timber.log.Timber
import java.util.Locale

object CountryCodeManager {
    /**
     * Set only by emitDefaultCcode, so reading it before stored data or a fetch has arrived
     * throws.
     */
    lateinit var defaultCountryCode: CountryCode
    val countryCodeRelay: BehaviorRelay<CountryCode> = BehaviorRelay.create<CountryCode>()
    val countryCodesRelay: BehaviorRelay<List<CountryCode>> = BehaviorRelay.create<List<CountryCode>>()
    init {
        val storedCcodes = VelviRenLocalStore.allCountryCodes
        // Emitting cached data first gives subscribers a list and a default before the network
        // reply, which then replaces both.
        if(!storedCcodes.isEmpty()){
            val storedList = mapToCcodeList(storedCcodes)
            countryCodesRelay.accept(storedList)
            emitDefaultCcode(storedCcodes,VelviRenLocalStore.defaultCountryCode)
        }

        // The pair holds the code map and the default key. The default is saved and emitted before
        // the list is mapped and pushed. A failure is only logged and leaves any cached values in
        // the relays.
        VelviRenRepositoryImpl.getCountryCodes().doOnSuccess {
                (map, dccode) ->
            VelviRenLocalStore.defaultCountryCode = dccode

            emitDefaultCcode(map, dccode)
            saveInLocal(map)
        }
                .map { mapToCcodeList(it.first) }
                .subscribe(object : SingleObserver<List<CountryCode>> {

                    override fun onSuccess(countryCodes: List<CountryCode>) {
                        countryCodesRelay.accept(countryCodes)
                    }

                    override fun onError(e: Throwable) {
                        Timber.d(e)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    private fun saveInLocal(map: Map<String,String>) {
        VelviRenLocalStore.allCountryCodes = map
    }

    private fun emitDefaultCcode(map: Map<String,String>, dccode: String) {
        // map[dccode] is null when the default key is missing from the map, so the emitted
        // CountryCode then carries null.
        defaultCountryCode = CountryCode(dccode,map[dccode])
        countryCodeRelay.accept(defaultCountryCode)
    }

    private fun mapToCcodeList(map: Map<String,String>) : List<CountryCode>{
        // The list follows the map's key iteration order.
        return map.keys.map {
            CountryCode(it,map[it])
        }
    }


    fun ccodeSelectObs() = countryCodeRelay


    fun startCountryCodePopup(anchor: View, context: Context) {
        val storedCcodes = VelviRenLocalStore.allCountryCodes
        // When neither the relay nor the store has codes, the method fetches them and calls itself
        // again from onSuccess. By then the relay has a value, so it recurses only once. On error,
        // a toast appears only for the host-lookup message.
        if (!countryCodesRelay.hasValue() && storedCcodes.isEmpty()) {
            VelviRenRepositoryImpl.getCountryCodes().doOnSuccess {

                (map, dccode) ->
                VelviRenLocalStore.defaultCountryCode = dccode
                emitDefaultCcode(map, dccode)
            }
                    .doOnSuccess { saveInLocal(it.first) }
                    .map { mapToCcodeList(it.first) }
                    .subscribe(object : SingleObserver<List<CountryCode>> {

                        override fun onSuccess(countryCodes: List<CountryCode>) {
                            countryCodesRelay.accept(countryCodes)
                            startCountryCodePopup(anchor, context)
                        }

                        override fun onError(e: Throwable) {
                            Timber.d(e)
                            e.message?.let {

                                if (it.contains("No address associated with hostname")) {
                                    Toast.makeText(context, context.getString(R.string.no_internet_msg), Toast.LENGTH_SHORT)
                                            .show()
                                }
                            }
                        }

                        override fun onSubscribe(d: Disposable) {

                        }
                    })
            return
        }

        // The store has codes but the relay is empty, so the relay is filled from the store.
        if (!countryCodesRelay.hasValue()) {
            val storedList = mapToCcodeList(storedCcodes)
            countryCodesRelay.accept(storedList)
            emitDefaultCcode(storedCcodes,VelviRenLocalStore.defaultCountryCode)
        }
        val lstCCodes = VelviRenLocalStore.countryCodes
        val popup = RxPopup(anchor)


        val defaultCountryName = VelviRenLocalStore.defaultCountryCode
        val userLocCtry = Locale.getDefault().getDisplayCountry(Locale.US)
        // singleOrNull gives null for zero or several matches, and listOfNotNull then drops that
        // candidate.
        val defaultCtry = countryCodesRelay.value!!.singleOrNull { it.name == defaultCountryName }
        val localCtry = countryCodesRelay.value!!.singleOrNull { it.name == userLocCtry }
        val usCtry = countryCodesRelay.value!!.singleOrNull { it.name == "United States" }
        var lst = listOfNotNull(defaultCtry, localCtry, usCtry)

        lst = lst + countryCodesRelay.value!!.filter { lstCCodes.contains(it.name) }

        // toSet keeps first-seen order, so [India, India, United States] becomes [India, United
        // States]. Appending the full list then shows these entries again in their normal place.
        lst = lst.toSet().toMutableList()
        lst.addAll(countryCodesRelay.value!!)

        popup.setItems(lst.map { it.name })
        popup.show()
        // The clicked title is matched back to its entry and emitted through countryCodeRelay,
        // which ccodeSelectObs returns.
        popup.itemClicks
                .map { title ->
                    countryCodesRelay.value!!.single { it.name == title }
                }
                .subscribe(countryCodeRelay)
    }

    fun addLocalCountryCode(countryCode: String) {
        val lCtryCodes = VelviRenLocalStore.countryCodes.toMutableList()
        // A code already present is skipped, so each is stored once, in insertion order.
        val idx = lCtryCodes.indexOf(countryCode)
        if (idx == -1) {
            lCtryCodes.add(countryCode)
            VelviRenLocalStore.countryCodes = lCtryCodes
        }
    }
}
