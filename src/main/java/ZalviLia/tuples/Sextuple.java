package ZalviLia.tuples;

/**
 * The class is final, so no subclass can extend it.
 */
public final class Sextuple extends Quint
{
	//------------------------------------------------------------------------------------------------
    /* implementation detail: The fields are named first , second, third, fourth, fifth and sixth.
     */

    public final Object sixth; 

	//------------------------------------------------------------------------------------------------
    /* Constructs a new sextuple from the specified values.
     * @param f  the first  element  
     * @param s  the second element
     * @param t  the third element
     * @param u  the fourth element
     * @param v  the fifth element
     * @param w  the sixth element
     */
    public Sextuple(Object f, Object s, Object t, Object u, Object v, Object w) 
    {
		// first through fifth are set by the parent chain before sixth is set.
		super(f, s, t, u, v);
		this.sixth = w;
	}

	//------------------------------------------------------------------------------------------------
    /* overrides code for Object 
     * Returns true if and only if obj is a Sextuple whose elements are equal to this sextuple's elements (with respect to equals(Object)).
     */

    @Override    
    public boolean equals(Object obj) 
    {
        // All six elements of this sextuple must be non-null here. Elements of obj may be null.
        if(obj instanceof Sextuple                           && 
           first.equals(((Sextuple)obj).first  )             &&
           second.equals(((Sextuple)obj).second)             &&             
           third.equals(((Sextuple)obj).third)               &&
           fourth.equals(((Sextuple)obj).fourth)             &&
           fifth.equals(((Sextuple)obj).fifth)               &&
           sixth.equals(((Sextuple)obj).sixth)
          )
           return true;
        else
            return false;                           
    } 
    
    //------------------------------------------------------------------------------------------------

    @Override
    public int hashCode()
    {                                            
        int result = super.hashCode();
            
        // Chains onto the Quint hash with multiplier 37. A null sixth hashes as 0.
        result = 37 * result + (sixth == null ? 0 : sixth.hashCode());
        
      return result;
    }
	
    //------------------------------------------------------------------------------------------------
    /*
     * 
     * Implementation of the Comparable interface.
     * Returns −1, 0, or 1 depending on whether this Sextuple is 
     * less than, equals or is greater than obj.
     * 
     * Being a data structure only class this sextuple will order only 
     * according to its members hash-codes and class names.
     * 
     *      
     */

    @Override
    public int compareTo(Object o)
    { 
        // Any tuple reaches the name and hash comparison; anything else gives -1.
        if(o instanceof Pair)
	    {   
            /* first check for names 
             */    
		                    
            int result;
            
            // Equal simple names fall through to the hash codes. The larger hash sorts first, and
            // equal hashes give 0 even when the elements differ.
            if( (result = getClass().getSimpleName().compareTo(o.getClass().getSimpleName())) != 0) return result;

	        /* compare the hash codes
	         */
	        
            if(o.hashCode() < this.hashCode())	        
                return -1;
            else	        
                if(o.hashCode() == this.hashCode()) 
				    return 0;
				else
                    return 1;
	    }
        else
            /* a sextuple is smaller than any other element
             */
		    return -1;
    }  
    
    //------------------------------------------------------------------------------------------------
    /* 
     * Returns a string representation of this sextuple 
     * according to this sextuple's elements toString method.
     */              

    @Override  
    public String toString()
    { 
        final StringBuilder  sb = new StringBuilder(); 

        sb.append("(");
        // All six elements must be non-null.
        sb.append(first .toString());
        sb.append(",");
        sb.append(second.toString());
        sb.append(",");
        sb.append(third.toString());
        sb.append(",");
        sb.append(fourth.toString());
        sb.append(",");
        sb.append(fifth.toString());
        sb.append(",");        
        sb.append(sixth.toString());        
        sb.append(")");
                
        return sb.toString();
    }
    
	//------------------------------------------------------------------------------------------------

}
