/*
 * Keeps a map from API interface name to a Retrofit proxy, all built from one RemoteConfig.
 */
package com.zaltevo.focore.remote

import com.zaltevo.logr.L
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

abstract class FoRemoteService(val config: RemoteConfig) {
    private val services = mutableMapOf<String, Any>()

    /**
     * Each call makes a new builder sharing the config's Gson and OkHttp client; converters are
     * registered per Xml and Json annotation type, and call adapters allow RxJava 2 return types.
     */
    private fun createRetrofitBuilder(): Retrofit.Builder =
        Retrofit.Builder()
            .addConverterFactory(
                AnnotatedConverterFactory.Builder()
                    .add(AnnotatedConverterFactory.Xml::class.java, SimpleXmlConverterFactory.createNonStrict())
                    .add(AnnotatedConverterFactory.Json::class.java, GsonConverterFactory.create(config.gson))
                    .build()
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(config.httpClient)

    fun clearServices() = services.clear()

    fun <T> registerService(service: Class<T>, url: String) {
        // Keyed by the class's binary name; a second registration of the same class is ignored
        // with a warning, even when the URL differs.
        if (services.containsKey(service.name)) {
            L.warn("Service ${service.name} has already been registered, skipping")
            return
        }

        services[service.name] = createRetrofitBuilder().baseUrl(url).build().create(service) as Any
        L.debug("Service ${service.name} is registered")
    }

    fun <T> getService(service: Class<T>): T {
        // Fails when the class was never registered or clearServices ran since.
        if (!services.containsKey(service.name)) {
            throw Throwable("${service.name} has not been registered. Call FoRemote.registerService() to register the service")
        }

        try {
            return services[service.name] as T
        } catch (e: ClassCastException) {
            throw Throwable("Service found is not of type '${service.name}'")
        }
    }
}
