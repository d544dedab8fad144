/*
 * A marker type for the flow a ValueStore returns from getData.
 */
package flow

interface ValueFlow
