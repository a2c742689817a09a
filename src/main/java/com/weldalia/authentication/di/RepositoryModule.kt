/*
 * Assembles the authentication repositories by hand, wiring each implementation to its
 * preferences, utilities and ApiModule services. Every property is a getter with no backing field,
 * so each read builds a fresh object along with fresh copies of all the repositories it depends
 * on. Only the ApiModule services, which are built once lazily, and whatever UtilsModule and
 * CoreModule hand back can be common between reads. Because getters run only when read, a property
 * may refer to one declared below it, as exchangeTokenRepository does with configsModelRepository.
 */
package com.weldalia.authentication.di

import android.accounts.AccountManager
import com.weldalia.authentication.data.repository.AccountManagerRepository
import com.weldalia.authentication.data.repository.AccountManagerRepositoryImpl
import com.weldalia.authentication.data.repository.AnalyticsModelRepository
import com.weldalia.authentication.data.repository.AnalyticsModelRepositoryImpl
import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.AuthPreferenceRepositoryImpl
import com.weldalia.authentication.data.repository.ConfigAuthorizationRepository
import com.weldalia.authentication.data.repository.ConfigAuthorizationRepositoryImpl
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepositoryImpl
import com.weldalia.authentication.data.repository.ExchangeTokenRepository
import com.weldalia.authentication.data.repository.ExchangeTokenRepositoryImpl
import com.weldalia.authentication.data.repository.ExtractPayloadRepository
import com.weldalia.authentication.data.repository.ExtractPayloadRepositoryImpl
import com.weldalia.authentication.data.repository.LogoutRepository
import com.weldalia.authentication.data.repository.LogoutRepositoryImpl
import com.weldalia.authentication.data.repository.NetworkTimeProtocolRepository
import com.weldalia.authentication.data.repository.NetworkTimeProtocolRepositoryImpl
import com.weldalia.authentication.data.repository.ProfileRepository
import com.weldalia.authentication.data.repository.ProfileRepositoryImpl
import com.weldalia.authentication.data.repository.QrLoginRepository
import com.weldalia.authentication.data.repository.QrLoginRepositoryImpl
import com.weldalia.authentication.data.repository.SessionRepository
import com.weldalia.authentication.data.repository.SessionRepositoryImpl
import com.weldalia.authentication.data.repository.SilentTokenRepository
import com.weldalia.authentication.data.repository.SilentTokenRepositoryImpl
import com.weldalia.authentication.data.repository.SubscriberRepository
import com.weldalia.authentication.data.repository.SubscriberRepositoryImpl
import com.weldalia.authentication.internal.core.di.CoreModule
import org.apache.commons.net.ntp.NTPUDPClient

object RepositoryModule {
    /**
     * Most dependency chains here end at this property. It must not come to depend on any
     * repository that reads it, because getters calling each other in a loop would recurse until
     * the stack overflows.
     */
    val authPreferenceRepository: AuthPreferenceRepository
        get() = AuthPreferenceRepositoryImpl(UtilsModule.configPrefs)

    val configAuthorizationRepository: ConfigAuthorizationRepository
        get() = ConfigAuthorizationRepositoryImpl(
            configAuthorizationInterface = ApiModule.configAuthorizationInterface
        )

    /**
     * One read creates two AuthPreferenceRepositoryImpl objects: one passed in directly and one
     * inside the new ConfigsModelRepositoryImpl. Any state either of them keeps in memory is not
     * seen by the other.
     */
    val exchangeTokenRepository: ExchangeTokenRepository
        get() = ExchangeTokenRepositoryImpl(
            exchangeApi = ApiModule.exchangeApi,
            configsModelRepository = configsModelRepository,
            authPreferenceRepository = authPreferenceRepository
        )

    val extractPayloadRepository: ExtractPayloadRepository
        get() = ExtractPayloadRepositoryImpl(UtilsModule.authUtils)

    val profileRepository: ProfileRepository
        get() = ProfileRepositoryImpl(
            profileApi = ApiModule.profileApi,
            configsModelRepository = configsModelRepository
        )

    val logoutRepository: LogoutRepository
        get() = LogoutRepositoryImpl(
            authApi = ApiModule.authApi,
            configsModelRepository = configsModelRepository,
            authPreferenceRepository = authPreferenceRepository
        )

    /**
     * A new NTPUDPClient is made on each read, so each repository instance gets its own client.
     */
    val networkTimeProtocolRepository: NetworkTimeProtocolRepository
        get() = NetworkTimeProtocolRepositoryImpl(
            ntpUDPClient = NTPUDPClient(),
            configsModelRepository = configsModelRepository
        )

    /**
     * One read builds a QrLoginRepositoryImpl, a ConfigsModelRepositoryImpl, two
     * AuthPreferenceRepositoryImpl objects and a SessionRepositoryImpl. If exchangeApi has not
     * been used anywhere yet, it also builds that service.
     */
    val qrLoginRepository: QrLoginRepository
        get() = QrLoginRepositoryImpl(
            exchangeApi = ApiModule.exchangeApi,
            configsModelRepository = configsModelRepository,
            authPreferenceRepository = authPreferenceRepository,
            sessionRepository = sessionRepository
        )

    val configsModelRepository: ConfigsModelRepository
        get() = ConfigsModelRepositoryImpl(authPreferenceRepository)

    val analyticsModelRepository: AnalyticsModelRepository
        get() = AnalyticsModelRepositoryImpl(authPreferenceRepository)

    val sessionRepository: SessionRepository
        get() = SessionRepositoryImpl(UtilsModule.sessionPrefs)

    /**
     * getDataContext() and AccountManager.get run on every read, so CoreModule.contextDataProvider
     * must be able to supply a context whenever this property is read.
     */
    val accountManagerRepository: AccountManagerRepository
        get() = AccountManagerRepositoryImpl(
            contextDataProvider = CoreModule.contextDataProvider,
            accountManager = AccountManager.get(CoreModule.contextDataProvider.getDataContext())
        )

    /**
     * Each read returns a new SilentTokenRepositoryImpl. A caller that needs one object across
     * several calls must keep the reference it got rather than reading the property again.
     */
    val silentTokenRepository: SilentTokenRepository
        get() = SilentTokenRepositoryImpl(
            authApi = ApiModule.authApi,
            authPreferenceRepository = authPreferenceRepository,
            sessionRepository = sessionRepository,
            configsModelRepository = configsModelRepository
        )

    /**
     * The first read of this property anywhere also creates the subscriberApi service, which uses
     * a fixed base URL.
     */
    val subscriberRepository: SubscriberRepository
        get() = SubscriberRepositoryImpl(
            authPreferenceRepository = authPreferenceRepository,
            configsModelRepository = configsModelRepository,
            sessionRepository = sessionRepository,
            subscriberApi = ApiModule.subscriberApi
        )
}
