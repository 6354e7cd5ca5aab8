/*
 * Declares one nullable auth token that implementations both read and write.
 */
package de.valvitor.repositories

interface AuthRepository {
    var token: String?
}
