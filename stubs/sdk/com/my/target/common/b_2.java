// Stand-in for the myTarget ad network's SDK: the custom (targeting) parameters of an ad.
package com.my.target.common;

public final class b_2 {

    private int gender = -1;
    private int yearOfBirth;

    /** Gender: 1 male, 2 female, -1 unknown. */
    public void a(int gender) {
        this.gender = gender;
    }

    /** The user's year of birth, as the app's targeting gives it (0 unknown). */
    public void b(int yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }
}
