/*
 * An empty class with no state or behaviour of its own.
 */
package imagedecode

class DesiredImageInfo
