package ZalviLia.tuples;

public class Triple extends Pair
{    
    //------------------------------------------------------------------------------------------------
    /* implementation detail: The fields are named first , second and third.
     */

    public final Object third;

    //------------------------------------------------------------------------------------------------
    /* overrides code for Object 
     * Returns true if and only if obj is a Triple whose elements are equal to this triple's elements (with respect to equals(Object)).
     */

    @Override    
    public boolean equals(Object obj) 
    {
        // first, second and third must be non-null here. Elements of obj may be null.
        if(obj instanceof Triple                      && 
           first.equals(((Triple)obj).first  )        &&
           second.equals(((Triple)obj).second)        &&             
           third.equals(((Triple)obj).third)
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
            
        // Extends the Pair hash with the same 37 multiplier, so a null third still changes the
        // result (by 37 times) relative to the Pair hash.
        result = 37 * result + (third == null ? 0 : third.hashCode());
        
      return result;
    }

    //------------------------------------------------------------------------------------------------
    /*
     * 
     * Implementation of the Comparable interface.
     * Returns −1, 0, or 1 depending on whether this Triple is 
     * less than, equals or is greater than obj.
     * 
     * Being a data structure only class this triple will order only 
     * according to its members hash-codes and class names.
     * 
     *      
     */

    @Override
    public int compareTo(Object o)
    { 
        // Any tuple reaches the name and hash comparison, so mixed tuples order the same from
        // either side; any other object gives -1.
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
            /* a triple is smaller than any other element
             */
		    return -1;
    }  
    
    //------------------------------------------------------------------------------------------------
    /* 
     * Returns a string representation of this triple 
     * according to this triple's elements toString method.
     */              

    @Override  
    public String toString()
    { 
        final StringBuilder  sb = new StringBuilder(); 

        sb.append("(");
        // Every element must be non-null.
        sb.append(first .toString());
        sb.append(",");
        sb.append(second.toString());
        sb.append(",");
        sb.append(third.toString());
        sb.append(")");
                
        return sb.toString();
    }

    //------------------------------------------------------------------------------------------------ 
    /* 
     * Constructs a new triple from the specified values.
     */

    public Triple(Object f, Object s, Object t)
    { 
        // The Pair constructor sets first and second; third is set after it.
        super(f, s);
        third = t; 
    }  

    //------------------------------------------------------------------------------------------------    
}
