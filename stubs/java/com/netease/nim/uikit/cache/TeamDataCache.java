// Stand-in for the NetEase IM UI kit's TeamDataCache (com.netease.nim.uikit, never published as a package):
// a team's members, fetched from the real SDK's TeamService.
package com.netease.nim.uikit.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class TeamDataCache {

    private static final TeamDataCache INSTANCE = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    public void fetchTeamMemberList(String teamId, final SimpleCallback<List<TeamMember>> callback) {
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(
                new RequestCallbackWrapper<List<TeamMember>>() {
                    @Override
                    public void onResult(int code, List<TeamMember> members, Throwable exception) {
                        callback.onResult(code == ResponseCode.RES_SUCCESS, members);
                    }
                });
    }
}
