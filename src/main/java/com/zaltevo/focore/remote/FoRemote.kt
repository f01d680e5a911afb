/*
 * Holds one process-wide remote service and the Retrofit API proxies registered on it. initialize
 * builds the service from a RemoteConfig and registers the license and registration APIs at their
 * configured base URLs. Later registerServices calls add more through a ServiceRegistry callback,
 * and getService looks proxies up by class. clearServices empties the registry and registers the
 * two defaults again from the same config. Paths that reach the service map throw
 * FoRemoteServiceNotInitialized before initialize.
 */
package com.zaltevo.focore.remote

import android.app.Application
import com.zaltevo.focore.remote.definitions.FoLicenseApi
import com.zaltevo.focore.remote.definitions.FoRegistrationApi
import com.zaltevo.focore.remote.services.FoRegistrationService
import com.zaltevo.focore.remote.services_impl.RegistrationServiceImpl

object FoRemote : IFoRemote {
    private var remoteService: FoRemoteService? = null
    private var registrationService: FoRegistrationService? = null

    private fun verifyInitialized() {
        if (remoteService == null) {
            throw FoRemoteException.FoRemoteServiceNotInitialized
        }
    }

    override fun getRegistrationService(): FoRegistrationService {
        // Created lazily on first request and reused until clearServices resets it; this path does
        // not check initialize.
        if (registrationService == null) {
            registrationService = RegistrationServiceImpl()
        }

        return registrationService!!
    }

    fun clearServices() {
        // Clearing must come first because registerService skips names already present, so
        // re-registering would otherwise keep the old proxies.
        remoteService?.clearServices()
        registrationService = null
        // Registers the default APIs again for the current config
        remoteService?.config?.let {
            registerServices(object : ServiceRegistry {
                override fun populate(collector: ServiceCollection) {
                    with(collector) {
                        addService(FoLicenseApi::class.java, it.licenseUrl)
                        addService(FoRegistrationApi::class.java, it.registrationUrl)
                    }
                }
            })
        }
    }

    fun <T> getService(serviceClass: Class<T>): T {
        verifyInitialized()
        return remoteService!!.getService(serviceClass)
    }

    fun initialize(app: Application, config: RemoteConfig) {
        // Calling initialize again replaces the service, dropping every earlier registration.
        remoteService = object : FoRemoteService(config) {}

        registerServices(object : ServiceRegistry {
            override fun populate(collector: ServiceCollection) {
                with(collector) {
                    addService(FoLicenseApi::class.java, config.licenseUrl)
                    addService(FoRegistrationApi::class.java, config.registrationUrl)
                }
            }
        })
    }

    fun registerServices(serviceRegistry: ServiceRegistry) {
        serviceRegistry.populate(
            object : ServiceCollection {
                // Runs when the collector is built, before populate is called, so no registry code
                // runs before initialize.
                init {
                    verifyInitialized()
                }

                override fun <T> addService(service: Class<T>, url: String) {
                    remoteService!!.registerService(service, url)
                }
            }
        )
    }

    interface ServiceRegistry {
        fun populate(collector: ServiceCollection)
    }

    interface ServiceCollection {
        fun <T> addService(service: Class<T>, url: String)
    }
}
