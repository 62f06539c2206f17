package ZalviLia.tuples;

public class Quint extends Quad
{
	//------------------------------------------------------------------------------------------------

	public final Object fifth;
	
	//------------------------------------------------------------------------------------------------

    /**
     * Constructs a new quint from the specified values.
     * @param f  the first  element  
     * @param s  the second element
     * @param t  the third element
     * @param u  the fourth element
     * @param v  the fifth element
     */
    public Quint(Object f, Object s, Object t, Object u, Object v) 
    {
    	// first through fourth are set by the parent chain before fifth is set.
    	super(f,s,t,u);
    	
        fifth = v;
    }
	
	//------------------------------------------------------------------------------------------------
    /* overrides code for Object 
     * Returns true if and only if obj is a Quint whose elements are equal to this quint's elements (with respect to equals(Object)).
     */

    @Override    
    public boolean equals(Object obj) 
    {
        // All five elements of this quint must be non-null here. Elements of obj may be null.
        if(obj instanceof Quint                             && 
           first.equals(((Quint)obj).first  )                &&
           second.equals(((Quint)obj).second)                &&             
           third.equals(((Quint)obj).third)                 &&
           fourth.equals(((Quint)obj).fourth)               &&
           fifth.equals(((Quint)obj).fifth)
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
            
        // Chains onto the Quad hash with multiplier 37. A null fifth hashes as 0.
        result = 37 * result + (fifth == null ? 0 : fifth.hashCode());
        
      return result;
    }
	
    //------------------------------------------------------------------------------------------------
    /*
     * 
     * Implementation of the Comparable interface.
     * Returns −1, 0, or 1 depending on whether this Quint is 
     * less than, equals or is greater than obj.
     * 
     * Being a data structure only class this quint will order only 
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
            // equal hashes give 0.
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
            /* a quint is smaller than any other element
             */
		    return -1;
    }  
    
    //------------------------------------------------------------------------------------------------
    /* 
     * Returns a string representation of this quint 
     * according to this quint's elements toString method.
     */              

    @Override  
    public String toString()
    { 
        final StringBuilder  sb = new StringBuilder(); 

        sb.append("(");
        // All five elements must be non-null.
        sb.append(first .toString());
        sb.append(",");
        sb.append(second.toString());
        sb.append(",");
        sb.append(third.toString());
        sb.append(",");
        sb.append(fourth.toString());
        sb.append(",");
        sb.append(fifth.toString());
        sb.append(")");
                
        return sb.toString();
    }
    
	//------------------------------------------------------------------------------------------------

}
