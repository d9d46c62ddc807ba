/*
 * Holds two values and gives them value-based equality.
 */
package com.obnorex.merge.core;

public final class Pair<A, B> {
	
	public final A first;
	private final B second;

	Pair( A a, B b ) {
		this.first = a;
		this.second = b;
	}

	@Override
	public final boolean equals( Object o ) {
		if ( this == o )
			return true;
		if ( o == null )
			return false;
		if ( getClass() != o.getClass() )
			return false;
		Pair<?, ?> other = (Pair<?, ?>)o;
		if ( first == null ) {
			if ( other.first != null )
				return false;
		} else if ( !first.equals( other.first ) )
			return false;
		if ( second == null ) {
			if ( other.second != null )
				return false;
		} else if ( !second.equals( other.second ) )
			return false;
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( first == null ) ? 0 : first.hashCode() );
		result = prime * result + ( ( second == null ) ? 0 : second.hashCode() );
		return result;
	}
	
}
