package com.cleversolutions.ads

import android.location.Location

/**
 * What the app knows of its user, sent with bid requests.
 */
class TargetingSettings {

    /** 0 when unknown. */
    var yearOfBirth = 0

    /** 0 unknown, 1 male, 2 female. */
    var gender = 0

    var location: Location? = null
}
