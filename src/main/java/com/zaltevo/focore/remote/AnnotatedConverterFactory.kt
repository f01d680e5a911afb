/*
 * Routes each Retrofit call's body conversion to the converter factory registered for the Xml or
 * Json annotation on its method. Builder collects annotation-to-factory pairs in insertion order
 * and hands them to the factory, and both request and response conversion go through pick().
 */
package com.zaltevo.focore.remote

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Picks the converter of a call by the Xml or Json annotation on its method. A call with neither
 * uses the converter added last.
 */
class AnnotatedConverterFactory private constructor(
    private val factories: Map<Class<out Annotation>, Converter.Factory>
) : Converter.Factory() {

    @Target(AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Xml

    @Target(AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Json

    /**
     * Uses the factory of the first listed annotation found in the map. Without one, it uses the
     * factory added last, or null when nothing was added, which makes Retrofit try its next
     * factory.
     */
    private fun pick(annotations: Array<out Annotation>): Converter.Factory? =
        annotations.firstNotNullOfOrNull { factories[it.annotationClass.java] } ?: factories.values.lastOrNull()

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? = pick(annotations)?.responseBodyConverter(type, annotations, retrofit)

    /**
     * Chooses by the method annotations, since Xml and Json target functions; parameter
     * annotations are only passed through.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        pick(methodAnnotations)?.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)

    class Builder {
        private val factories = LinkedHashMap<Class<out Annotation>, Converter.Factory>()

        // Adding an annotation again replaces its factory but keeps its first position, which
        // decides the fallback of pick().
        fun add(annotation: Class<out Annotation>, factory: Converter.Factory) = apply { factories[annotation] = factory }

        fun build() = AnnotatedConverterFactory(factories)
    }
}
