/*
 * An empty request type; a holder built on it tracks a CreationState.
 */
package state

class CreationRequest
