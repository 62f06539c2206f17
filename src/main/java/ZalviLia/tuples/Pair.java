package ZalviLia.tuples;

public class Pair implements Comparable   
{
    //------------------------------------------------------------------------------------------------

    /* implementation detail: The fields are named first and second.
     */

    /**
     * The first element
     */

    public final Object first; 
	public final Object second;  

    //------------------------------------------------------------------------------------------------
    /* overrides code for Object 
     * Returns true if and only if obj is a Pair whose elements are equal to this pair's elements (with respect to equals(Object)).
     */

    @Override    
    public boolean equals(Object obj) 
    {
        // first and second must be non-null here. Elements of obj may be null, since they are only
        // passed to equals.
        if(obj instanceof Pair                      && 
           first.equals(((Pair)obj).first  )        &&
           second.equals(((Pair)obj).second)
          )
           return true;
        else
            return false;                           
    }

    //------------------------------------------------------------------------------------------------

    @Override
    public int hashCode()
    {                        
        int result = 17;
            
        // A null element hashes as 0. With element hashes 1 and 2: 37*17+1 = 630, then 37*630+2 =
        // 23312.
        result = 37 * result + (first  == null ? 0 : first.hashCode());
        
        result = 37 * result + (second == null ? 0 : second.hashCode());
        
        return  result;
    }
    
    //------------------------------------------------------------------------------------------------
    /*
     * 
     * Implementation of the Comparable interface.
     * Returns −1, 0, or 1 depending on whether this Pair is 
     * less than, equals or is greater than obj.
     * 
     * Being a data structure only class this pair will order only 
     * according to its members hash-codes and class names.
     * 
     *      
     */

    @Override
    public int compareTo(Object o)
    {               
        // Orders by simple class name first, then by hash code, with the larger hash first. Pairs
        // with equal hash codes compare as 0 even when their elements differ. Any non-Pair gives
        // -1.
        if( o instanceof Pair)
	    {    
            int result = 0;
            
            /* first check for names 
             */
            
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
            /* a pair is smaller than any other element
             */
            
		    return -1;
    }  

    //------------------------------------------------------------------------------------------------
    /* 
     * Returns a string representation of this pair 
     * according to this pair's elements toString method.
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
        sb.append(")");
                
        return sb.toString();
    } 

    //------------------------------------------------------------------------------------------------ 
    /* 
     * Constructs a new pair from the specified values.
     */

    public Pair(Object f, Object s)
    {
        // Elements are stored as given and never reassigned.
        first  = f;
        second = s;
    }   
    
    //------------------------------------------------------------------------------------------------
}
