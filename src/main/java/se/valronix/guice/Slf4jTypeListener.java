/*
 * Guice type listener. For each type Guice encounters, it walks the class chain up to Object and
 * registers one members injector for each field whose type is exactly Logger and that carries
 * @InjectLogger. Guice then calls injectMembers on each new instance, which sets that field
 * reflectively.
 */
package se.valronix.guice;

import com.google.inject.MembersInjector;
import com.google.inject.TypeLiteral;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills every Logger field marked with @InjectLogger, in the class and in its superclasses, with a
 * logger named after the class that declares the field.
 */
public class Slf4jTypeListener implements TypeListener {

	@Override
	public <I> void hear(TypeLiteral<I> typeLiteral, TypeEncounter<I> typeEncounter) {
		for (Class<?> c = typeLiteral.getRawType(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getType() == Logger.class && field.isAnnotationPresent(InjectLogger.class)) {
					typeEncounter.register(new Slf4jMembersInjector<I>(field));
				}
			}
		}
	}

	private static class Slf4jMembersInjector<T> implements MembersInjector<T> {

		private final Field field;
		private final Logger logger;

		Slf4jMembersInjector(Field field) {
			this.field = field;
			// Named after the declaring class, not the runtime class, so the field in
			// TalvirenActivity logs under TalvirenActivity even inside a subclass.
			this.logger = LoggerFactory.getLogger(field.getDeclaringClass());
			field.setAccessible(true);
		}

		@Override
		public void injectMembers(T t) {
			try {
				field.set(t, logger);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
