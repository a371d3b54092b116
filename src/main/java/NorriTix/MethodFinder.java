package NorriTix;

import java.lang.reflect.Method;
import java.util.Hashtable;

import rssbus.RSBContext;

class MethodFinder
{
    public Class type;
    public String name;
    public String description;

    //hash of method name + argument count
    private Hashtable methodCache = null;

    /**
     * Finds a public method by name and argument count; args must not be null. The first match in
     * getMethods() order wins and is cached, so overloads with the same count are not told apart.
     * Misses are not cached.
     */
    public Method findMethod(String name, String[] args)
    {
        if(methodCache == null) methodCache = new Hashtable();
        if(type == null) return null;

        //see if we have a cached version:
        String cacheKey = name + ":" + args.length;
        if(methodCache.containsKey(cacheKey)) return (Method) methodCache.get(cacheKey);

        Method[] methods = type.getMethods();
        Class[] paramTypes;
        for(int i=0; i < methods.length; i++){
            Method method = methods[i];
            if(!method.getName().equals(name)) continue;

            paramTypes = method.getParameterTypes();

            //a leading RSBContext parameter is not counted
            int paramLength = paramTypes.length;
            if(paramTypes.length >= 1 && paramTypes[0].equals(RSBContext.class)) paramLength--;

            //see if we have a param with matching arguments:
            if(paramLength == args.length){

                //add to cache:
                methodCache.put(cacheKey, method);

                return method;
            }

        }

        return null;
    }
}
