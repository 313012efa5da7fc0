package com.jalnolin;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Detection runs as a chain in runChecks; each check stops at its first hit and records the hit's
 * index under its own code.
 */
public class EmulatorDetector extends DetectorBase {
    public Context context;

    public EmulatorDetector(Context context, boolean enabled) {
        super(enabled);
        this.context=context;
    }

    /**
     * Stops at the first set flag, so at most one flag index is recorded per call.
     */
    public final boolean checkFlags(){
        /**
         * Check for emulator flags
         */
        for(int i=0; i < EmulatorSignatures.flags.length; i++){
            if(EmulatorSignatures.flags[i]) {
                addResult(String.valueOf(2007), String.valueOf(i));
                return true;
            }
        }

        return false;
    }

    /**
     * The || short-circuits, so the lists are tried in this order and at most one code is ever
     * recorded.
     */
    public final boolean checkFiles(){
        /**
         * checks for existence of various files
         */
        return checkPaths(EmulatorSignatures.files,2003)
        || checkPaths(EmulatorSignatures.pathsOne,2002)
        || checkPaths(EmulatorSignatures.pathsTwo,2004)
        || checkPaths(EmulatorSignatures.pathsThree,2005);
    }

    /**
     * The recorded index is the path's position in the array; an empty array returns false and
     * records nothing.
     */
    public final boolean checkPaths(String[] paths , int logcode){
        /**
         * check for existence of file on different paths
         */
        int i =0;

        for (String path : paths){
            if(new File(path).exists()) {
                addResult(String.valueOf(logcode), String.valueOf(i));
                return true;
            }

            i++;
        }

        return false;
    }


    /**
     * Check for the packages installed in the phone
     * @return true if package is present
     */
    public final boolean checkPackages(){
        // Without a context no package lookup is possible, so this reports "not found" rather than
        // failing.
        if(context == null){
            Logger4.log("EmulatorDetection","Context is missing to identify packages");
            return false;
        }


        PackageManager pm = context.getPackageManager();
        int i = 0;

        for(String packageName : EmulatorSignatures.packages){
            // Any exception, not only a missing package, counts as not installed, and the loop
            // moves on.
            try {
                pm.getPackageInfo(packageName, 0);
                addResult(String.valueOf(2001), String.valueOf(i));
                return true;
            } catch (Exception e) {
                //package not installed or not accessible
            }
            i++;
        }


        return false;
    }

    /**
     * Implemented the runCheck function, returns a boolean array with the following values
     * [0] boolean - Set if an emulator flag is set
     * [1] boolean - Set if emulator specific packages were found
     * [2] boolean - Set if emulator specific files were found
     */

    @Override
    public Boolean[] runChecks(){
        Logger4.log("EmulatorDetection","--Emulator CHECK START--");

        // Later stages run only while earlier ones found nothing, so at most one element of the
        // result is true.
        boolean flagsCheck = checkFlags(), packageCheck = false, fileCheck  = false;

        if(!flagsCheck)
            packageCheck = checkPackages();

        if(!flagsCheck && !packageCheck)
            fileCheck = checkFiles();

        Boolean[] result = {flagsCheck, packageCheck, fileCheck};

        Logger4.log("EmulatorDetection","--Emulator CHECK END--");

        return result;

    }




    @Override
    public String getName(){
        return getResult("EmulatorDetection");
    }

}
