package pl.welrerex.calendar.di.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * One instance per AppComponent.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface AppScope {
}
