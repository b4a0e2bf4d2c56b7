/*
 * Returns a copy of a qualifier set with every annotation of the given annotation types dropped,
 * leaving the caller's set untouched.
 */
package com.obrilio.euphoria.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.lang.annotation.Annotation;
import java.util.Iterator;
import java.util.Set;

public class Qualifiers {

	/**
	 * Remove qualifier from given qualifier set.
	 * @param qualifiers qualifiers for removing
	 * @param removed qualifier type
	 */
	@SafeVarargs
	public static Set<Annotation> removeQualifier(final Set<Annotation> qualifiers, final Class<? extends Annotation>... removed) {
		Preconditions.checkNotNull(qualifiers);
		// The set is copied first so that removal through the iterator never changes the caller's
		// set, and an empty or null type list returns the plain copy.
		final Set<Annotation> qualifiersToReturn = Sets.newHashSet(qualifiers);
		if (removed != null && removed.length > 0) {
			for (final Iterator<Annotation> iterator = qualifiersToReturn.iterator(); iterator.hasNext();) {
				final Annotation annotation = iterator.next();
				for (final Class<? extends Annotation> removedType : removed) {
					if (removedType.isInstance(annotation)) {
						iterator.remove();
						// One match is enough to drop the annotation, so the remaining types are
						// not checked.
						break;
					}
				}
			}
		}
		return qualifiersToReturn;
	}

}
