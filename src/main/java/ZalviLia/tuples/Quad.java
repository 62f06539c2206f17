package ZalviLia.tuples;

public class Quad extends Triple    
{
    //------------------------------------------------------------------------------------------------
    /* implementation detail: The fields are named first , second, third and fourth.
     */
    
    public final Object fourth;
	
	//------------------------------------------------------------------------------------------------
    /* overrides code for Object 
     * Returns true if and only if obj is a Quad whose elements are equal to this quad's elements (with respect to equals(Object)).
     */

    @Override    
    public boolean equals(Object obj) 
    {
        // All four elements of this quad must be non-null here. Elements of obj may be null.
        if(obj instanceof Quad                              && 
           first.equals(((Quad)obj).first  )                &&
           second.equals(((Quad)obj).second)                &&             
           third.equals(((Quad)obj).third)                  &&
           fourth.equals(((Quad)obj).fourth)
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
            
        // Chains onto the Triple hash, so each element is weighted by a different power of 37. A
        // null fourth hashes as 0.
        result = 37 * result + (fourth == null ? 0 : fourth.hashCode());
        
      return result;
    }
	
    //------------------------------------------------------------------------------------------------
    /*
     * 
     * Implementation of the Comparable interface.
     * Returns −1, 0, or 1 depending on whether this Quad is 
     * less than, equals or is greater than obj.
     * 
     * Being a data structure only class this quad will order only 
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
            /* a quad is smaller than any other element
             */
		    return -1;
    }  
    
    //------------------------------------------------------------------------------------------------
    /* 
     * Returns a string representation of this quad 
     * according to this quad's elements toString method.
     */              

    @Override  
    public String toString()
    { 
        final StringBuilder  sb = new StringBuilder(); 

        sb.append("(");
        // All four elements must be non-null.
        sb.append(first .toString());
        sb.append(",");
        sb.append(second.toString());
        sb.append(",");
        sb.append(third.toString());
        sb.append(",");
        sb.append(fourth.toString());
        sb.append(")");
                
        return sb.toString();
    }

    //------------------------------------------------------------------------------------------------ 
    /* 
     * Constructs a new quad from the specified values.
     */

    public Quad(Object f, Object s, Object t, Object u)
    {
		// The parent constructors set first, second and third before fourth is set.
		super(f, s, t);
        fourth = u;
    }
   
    //------------------------------------------------------------------------------------------------ 

    
}
