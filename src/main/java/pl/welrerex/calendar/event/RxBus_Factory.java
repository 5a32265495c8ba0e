/*
 * Dagger factory for RxBus. The factory itself is one shared instance, but each get() constructs a
 * new bus.
 */
package pl.welrerex.calendar.event;

import dagger.internal.Factory;

public final class RxBus_Factory implements Factory<RxBus> {
  private static final RxBus_Factory INSTANCE = new RxBus_Factory();

  @Override
  public RxBus get() {
    return new RxBus();
  }

  public static RxBus_Factory create() {
    return INSTANCE;
  }
}
