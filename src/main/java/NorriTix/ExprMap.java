/*
 * Maps expression keys to expression sets in the order set by ExprKey.COMPARATOR, and combines two
 * such maps key by key. Forward and backward propagation pair each entry with the other map's
 * entry under the same key, then propagate the other map's remaining keys on their own. Results go
 * into a new map that is created only when the first non-null result appears. remapTypes retypes
 * keys in place, and pruneEmpty drops entries whose sets cannot be resolved.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ExprMap
		extends TreeMap< ExprKey, ExprSet >
{

	public
	ExprMap( ExprKey key, ExprSet exprSet )
	{
		// The only constructor shown always adds one entry, so a map built here never starts
		// empty.
		super( ExprKey.COMPARATOR );
		this.put( key, exprSet );
	}

	public ExprMap
	propagateForward( ExprMap formal, PropagationMode scanMode, PropagationScope pflags )
			throws Exception
	{
		// Only these two modes are accepted.
		DebugAssert.check( ( ( scanMode == PropagationMode.ValuePropagation ) || ( scanMode == PropagationMode.Optimized ) ) );
		ExprMap res = null;
		Iterator it = this.keySet().iterator();
		while( it.hasNext() )
		{
			ExprKey key = (ExprKey) it.next();
			ExprSet actual = this.get( key );
			// A key missing from formal, or a null formal, is propagated with a null partner.
			ExprSet prop = actual.propagateForward(
					( formal != null && formal.containsKey( key ) )
							? formal.get( key )
							: null,
					scanMode,
					pflags );
			if ( prop == null )
				continue;
			else
			if ( res == null )
			{
				res = new ExprMap( key, prop );
			}
			else
				res.put( key, prop );

		}
		// Keys found only in formal are propagated with a null partner, so the result covers the
		// union of both key sets. For example, this {a, b} with formal {b, c} yields results for
		// a, b and c, minus any that come back null.
		if ( formal != null )
		{

			it = formal.keySet().iterator();
			while( it.hasNext() )
			{
				ExprKey key = (ExprKey) it.next();
				if ( this.containsKey( key ) )
					continue;
				ExprSet prop = formal.get( key ).propagateForward(
						null,
						scanMode,
						pflags );
				if ( prop == null )
					continue;
				else if ( res == null )
				{
					res = new ExprMap( key, prop );
				}
				else
					res.put( key, prop );
			}
		}
		// Null when no key produced a result, which includes an empty map with a null formal.
		return res;
	}

	public ExprMap
	propagateBackward( ExprMap value, PropagationMode scanMode, PropagationScope pflags )
			throws Exception
	{
		// This mirrors propagateForward with the roles swapped: this map holds the formal sets and
		// value holds the actual ones.
		DebugAssert.check( ( ( scanMode == PropagationMode.ValuePropagation ) || ( scanMode == PropagationMode.Optimized ) ) );
		ExprMap res = null;
		Iterator it = this.keySet().iterator();
		while( it.hasNext() )
		{
			ExprKey key = (ExprKey) it.next();
			ExprSet formal = this.get( key );
			ExprSet prop = formal.propagateBackward(
					( value != null && value.containsKey( key ) )
							? value.get( key )
							: null,
					scanMode,
					pflags );
			if ( prop == null )
				continue;
			else if ( res == null )
			{
				res = new ExprMap( key, prop );
			}
			else
				res.put( key, prop );
		}
		if ( value != null )
		{
			it = value.keySet().iterator();
			while( it.hasNext() )
			{
				ExprKey key = (ExprKey) it.next();
				if ( this.containsKey( key ) )
					continue;
				ExprSet prop = value.get( key )
						.propagateBackward( null, scanMode, pflags );
				if ( prop == null )
					continue;
				else if ( res == null )
				{
					res = new ExprMap( key, prop );
				}
				else
					res.put( key, prop );
			}
		}
		return res;
	}

	public void
	remapTypes( TableRef ref, int dest )
			throws Exception
	{
		Iterator it = this.values().iterator();
		while( it.hasNext() )
		{
			ExprSet exprset = (ExprSet) it.next();
			ExprKey key = exprset.getKey();
			// Both each set's own key and every link key inside its lists are changed to dest when
			// their type matches ref's type. The key objects are changed in place, not replaced.
			if( TypeMatcher.matches( key.getType(), ref.getType() ) )
			{
				key.setType( dest );
			}
			Iterator it2 = exprset.iterator();
			while( it2.hasNext() )
			{
				ExprLinkList list = (ExprLinkList) it2.next();
				Iterator it3 = list.iterator();
				while( it3.hasNext() )
				{
					ExprLink link = (ExprLink) it3.next();
					ExprKey key2 = link.getKey();
					if( TypeMatcher.matches( key2.getType(), ref.getType() ) )
					{
						key2.setType( dest );
					}
				}
			}
		}
	}

	public ExprMap
	pruneEmpty( PropagationMode mode )
	{
		List removals = null;
		ExprKey key;
		ExprSet value;
		Iterator<ExprKey> it = this.keySet().iterator();
		while ( it.hasNext() )
		{
			key = it.next();
			value = this.get( key );
			// Empty sets are kept, and resolve is never called on them.
			if ( value.size() == 0 )
				continue;
			else if ( value.resolve( mode ) == null )
			{
				// Keys are gathered first and removed after the loop, because removing entries
				// while iterating keySet would break the iterator.
				if ( removals == null )
					removals = new ArrayList();
				removals.add( key );
			}
		}
		if ( removals == null )
		{
			return this;
		}
		else if( removals.size() == this.size() )
		{
			// Null is returned, with nothing removed, only when every entry is non-empty and
			// unresolvable. For example, with three entries where one is empty and two are
			// unresolvable, the two are removed and this is returned.
			return null;
		}
		else
		{
			for ( Iterator<ExprKey> rr = removals.iterator(); rr.hasNext(); )
			{
				this.remove( rr.next() );
			}
			return this;
		}
	}
}
