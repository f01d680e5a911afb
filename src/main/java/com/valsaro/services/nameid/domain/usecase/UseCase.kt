package com.valsaro.services.nameid.domain.usecase

/**
 * A use case that gives a [T]; each use case has its own method for it.
 */
interface UseCase<T>
