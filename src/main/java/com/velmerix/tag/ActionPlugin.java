package com.velmerix.tag;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Each action is looked up by name. It is run by CPlugin.method, which calls command("exec") first
 * and then command with the requested command name.
 */
public class ActionPlugin{

    /**
     * This is set by CPlugin.add, not by the constructor, so it stays null until the action is
     * registered.
     */
    public CPlugin plugin = null;
    public String name = null;
    public String next_intent = null;

    public ActionPlugin(String name){
        this.name = name;
    }

    /**
     * Runs processFunction, which subclasses override, and logs any exception it throws.
     */
    public void process(){
        try{
            processFunction(this);
        }catch(Exception e){Logger.e("Exception ActionPlugin on process", errors(e));}
    }

    public void processFunction(ActionPlugin p) throws Exception{
        Logger.e("Process on "+name);
    }

    /**
     * Passes received data to onDataFunction, which subclasses override, and logs any exception it throws.
     * @param r The received data
     */
    public void onData(String r){
        try{
            onDataFunction(this,r);
        }catch(Exception e){Logger.e("Exception ActionPlugin on onData", errors(e));}
    }

    public void onDataFunction(ActionPlugin p,String r) throws Exception{
        Logger.e("onData on "+name,r);
    }

    /**
     * Runs completeFunction, which subclasses override, and logs any exception it throws.
     */
    public void complete(){
        try{
            completeFunction(this);
        }catch(Exception e){Logger.e("Exception ActionPlugin on complete", errors(e));}
    }

    public void completeFunction(ActionPlugin p) throws Exception{
        Logger.e("complete on "+name);
    }

    /**
     * Invokes the public no-argument method named by cmd ("process" when empty) via reflection.
     */
    public void command(String cmd ){
        String result = "";
        // An empty command falls back to "process", so a request with no "command" argument still
        // runs processFunction.
        if(cmd.equals(""))cmd = "process";
        try {
            // getMethod finds only public methods that take no parameters, so cmd cannot reach a
            // method that has arguments.
            Method method = this.getClass().getMethod(cmd);
            Logger.e("INVOKING!::",cmd);
            method.invoke(this);
        }catch (NoSuchMethodException|SecurityException| IllegalAccessException|IllegalArgumentException|InvocationTargetException e) {
            // When invocation fails, every public method of the class is logged, so you can see
            // which names cmd could have matched.
            Method[] methods = this.getClass().getMethods();
            for(int i = 0 ; i < methods.length; i++){
                result += methods[i].toString()+"\n";
            }
            Logger.e("ERROR ON INVOKING!", this.getClass().getName(), errors(e), result);
        }
    }

    public void exec(){

    }

    private String errors(Exception e){
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }
}
