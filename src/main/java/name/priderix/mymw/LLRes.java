/*
 * Holds a string result together with an error flag, both set by the constructor.
 */
package name.priderix.mymw;

class LLRes
{
    public String xll;
    public boolean err;
    public LLRes(String l, boolean e)
    {
        xll=l;
        err=e;
    }
}
