/*
 * Implements NotificationTextBuilder, which declares no methods, so it has nothing to define.
 */
package com.PririRix.notification;

public class DefaultTextBuilder implements NotificationTextBuilder {

}
