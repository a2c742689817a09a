/*
 * Gson type token used to deserialize JSON into ErrorMappingModel.
 */
package com.weldalia.authentication.domain.usecase

import com.google.gson.reflect.TypeToken
import com.weldalia.authentication.domain.model.ErrorMappingModel

class ErrorMappingTypeToken: TypeToken<ErrorMappingModel>()
