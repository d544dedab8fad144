/*
 * An empty options type for makeTaskQueue, holding no settings.
 */
package messaging

class QueueOptions
