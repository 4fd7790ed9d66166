/*
 * Keeps one shared set of trip driving statistics. Callers push counts, distance, time and speed
 * samples through the setters, and the getters derive display values from them: a smoothed average
 * speed, a top speed that is raised whenever the GPS average passes it, and the distance and time
 * spent while off route. Off-route totals only grow while setIsYaw(true) is in effect during
 * setDriveDistance calls.
 */
package com.belbetra.nv.guide;

public class CldDriveAchievement {
    public static CldDriveAchievement cldDriveAchievement;
    private int numOfOverSpeed = 0; //超速次数
    private int numOfYaWing = 0; //偏航次数
    private float driveDistance = 0; //行驶距离
    private int driveTime = 0; //行驶时间
    private boolean isYaw = false; //是否处于偏航状态
    private float driveDistanceYaw = 0; //偏航行驶距离
    private long driveTimeYaw = 0; //偏航行驶时间(毫秒)
    private float speedAverage = 0; //平均速度
    private double speedTotal = 0;//平均速度中所有速度的总和
    private int speedNum = 0;//平均速度中速度的数量
    private float highSpeed = 0; //最高时速
    /**
     * Time in milliseconds of the last accepted setNumOfOverSpeed call; its starting value of 0
     * lets the first call through.
     */
    private long lastOverSpeedTime = 0;
    /**
     * Time of the previous setDriveDistance call made while off route; 0 means the current
     * off-route stretch has not been stamped yet.
     */
    private long lastYawTime = 0;
    
    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static CldDriveAchievement getInstance(){
        if(cldDriveAchievement == null){
            cldDriveAchievement = new CldDriveAchievement();
        }
        return cldDriveAchievement;
    }
    
    public synchronized int getNumOfOverSpeed() {
        return numOfOverSpeed;
    }
    /**
     * Any update within 5000 ms of the last accepted one is dropped; e.g. after one accepted at
     * t=10000, a call at t=13000 is ignored and one at t=15000 is stored.
     */
    public synchronized void setNumOfOverSpeed(int num) {
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastOverSpeedTime < 5000){
            return;
        }
        lastOverSpeedTime = currentTime;
        numOfOverSpeed = num;
    }
    public synchronized int getNumOfYaWing() {
        return numOfYaWing;
    }
    public synchronized void setNumOfYaWing(int num) {
        numOfYaWing = num;
    }
    /**
     * Adds 50 before truncating, so an inner distance of 120.4 reports 170; getDriveDistanceInner
     * returns the raw value.
     */
    public synchronized int getDriveDistance() {
        return (int)(driveDistance+50.0f);
    }
    public synchronized float getDriveDistanceInner() {
        return driveDistance;
    }
    /**
     * distance replaces the total, while length is added only to the off-route distance. Example
     * while off route: calls at t=1000 and t=3000 add 2000 ms, which getDriveTimeYaw reports as 2.
     */
    public synchronized void setDriveDistance(float distance,float length) {
        if(isYaw){
            driveDistanceYaw += length;
            long currentTime = System.currentTimeMillis();
            if(lastYawTime > 0){
                driveTimeYaw += currentTime - lastYawTime;
            }
            lastYawTime = currentTime;
        }else{
            // Clearing the stamp keeps the time spent back on route out of the next off-route
            // stretch.
            lastYawTime = 0;
        }
        this.driveDistance = distance;
    }
    public synchronized int getDriveTime() {
        return driveTime;
    }
    public synchronized void setDriveTime(int second) {
        this.driveTime = second;
    }
    /**
     * Uses distance*3.6/time when that is below the top speed, e.g. 1000 over 100 gives 36 against
     * a top speed of 80. Any result under 5 falls back to half the top speed.
     */
    public synchronized float getSpeedAverage() {
        float result = speedAverage;
        if(driveTime > 0 && driveDistance > 0){
            float speedCorrect = driveDistance*3.6f/driveTime;
            if(speedCorrect < highSpeed){
                result = speedCorrect;
            }
        }
        if(result < 5){
            result = highSpeed/2;
        }
        return result;
    }
    
    public synchronized float getGPSSpeed() {
        return speedAverage;
    }
    
    /**
     * Keeps a running mean. After 10000 samples the count stops growing and each sample replaces
     * one mean-sized share; e.g. with mean 50, a sample of 60 adds 10 to the total and moves the
     * mean by 0.001.
     */
    public void setSpeedAverage(float speed) {
        synchronized(this){
            if(speedNum < 10000){
                speedTotal += speed;
                speedNum++;
            }else{
                speedTotal += (speed - speedAverage);
            }
            speedAverage = (float)(speedTotal/speedNum);
        }
        
    }
    
    /**
     * Reading can change state: if the GPS average has passed the stored top speed, the top speed
     * becomes 1.2 times that average, e.g. 60 gives 72.
     */
    public float getHighSpeed() {
        synchronized(this){
            if(highSpeed < speedAverage){
                highSpeed = (float)(speedAverage*1.2);
            }
            return highSpeed;
        }
    }
    
    public synchronized void setHighSpeed(float speed) {
        // Values of 0 or below, and of 500 or above, are ignored and the previous top speed stays.
        if(speed <= 0 || speed >= 500){
            return;
        }
        highSpeed = speed;
    }
    
    public void setIsYaw(boolean yaw){
        isYaw = yaw;
    }
    
    public synchronized int getDriveDistanceYaw() {
        return (int)driveDistanceYaw;
    }
    
    public synchronized int getDriveTimeYaw() {
        return (int)(driveTimeYaw/1000);
    }
    
    public void resetParams(){
        numOfOverSpeed = 0;
        numOfYaWing = 0;
        driveDistance = 0;
        driveTime = 0;
        speedAverage = 0;
        highSpeed = 0;
        isYaw = false;
        driveDistanceYaw = 0;
        driveTimeYaw = 0;
    }
}
