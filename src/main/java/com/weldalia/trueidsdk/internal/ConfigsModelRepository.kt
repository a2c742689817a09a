/*
 * The remote config store goes by this name at its callers; ConfigStore declares it and
 * ConfigsModelRepositoryImpl implements it.
 */
package com.weldalia.trueidsdk.internal

typealias ConfigsModelRepository = ConfigStore
