/*
 * Pairs an ad unit's id with the format it serves.
 */
package profile

class AdUnit(val unitId: String, val format: AdFormat)
