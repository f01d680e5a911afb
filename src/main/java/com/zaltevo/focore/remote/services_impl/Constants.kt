/*
 * Declares a singleton object in this package that has no members.
 */
package com.zaltevo.focore.remote.services_impl

object Constants
