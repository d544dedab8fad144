/*
 * The creation stages a holder's state moves through: pending, creating, created.
 */
package state

enum class CreationState {
    PENDING,
    CREATING,
    CREATED,
}
