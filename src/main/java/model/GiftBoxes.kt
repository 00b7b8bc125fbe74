package model

/**
 * A gift box of the access point.
 */
class GiftBoxes {
    companion object {
        /**
         * Gifts carry no state of their own here, so every listed gift counts as available.
         */
        fun isAvailable(gift: Any): Boolean = true
    }
}
