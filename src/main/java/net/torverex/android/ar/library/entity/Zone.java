/*
 * A zone is an ArViewModel with no fields or methods of its own.
 */
package net.torverex.android.ar.library.entity;

public class Zone extends ArViewModel {
}
