/*
 * View callbacks reporting the results of team creation, update, joining, exit or disband, and
 * member removal.
 */
package com.belbetra.cm.ui.travel.presenter;

public interface CldG4InterView extends CldTeamView{
    void deleteMemberSuccess();

    void updateTeamSuccess(int distance);

    void createTeamSuccess(int distance,String des, String groupid);

    void joitTeamSuccess();

    void exitOrDissTeamSuccess(boolean isOwner);

    void updateListView();


}
