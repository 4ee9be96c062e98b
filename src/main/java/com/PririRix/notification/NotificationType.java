/*
 * A package-private enum that declares no constants, so it has no values.
 */
package com.PririRix.notification;

enum NotificationType {
}
