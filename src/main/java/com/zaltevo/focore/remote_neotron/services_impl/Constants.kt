/*
 * Declares an empty singleton object that has no members.
 */
package com.zaltevo.focore.remote_neotron.services_impl

object Constants
