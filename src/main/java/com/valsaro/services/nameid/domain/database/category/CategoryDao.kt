package com.valsaro.services.nameid.domain.database.category

/**
 * Declares no members; CategoryDaoRealmImpl defines its operations itself.
 */
interface CategoryDao
