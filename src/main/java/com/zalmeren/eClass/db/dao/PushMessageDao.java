/*
 * Reads and updates locally stored push messages through an ORMLite Dao over the app's
 * SQLiteHelper, held by a lazily created, process-wide singleton. Most lookups filter rows by
 * receiver, read flag and type in SQL, then parse each row's JSON content to narrow by class id or
 * build id-to-messageId maps for the UI. Several methods also touch PushMessageNumDao, clearing
 * its per-user or per-class counts before returning messages. The list field is shared state
 * written only by queryOrderByDeadTimeAndExamId, so its result is the same object that a later
 * call reassigns. Failures are printed and turned into null, 0 or no-op rather than thrown.
 */
package com.zalmeren.eClass.db.dao;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.PushMessage;
import com.zalmeren.eClass.bean.PushMessageNum;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.db.SQLiteHelper;
import com.zalmeren.eClass.helper.LoginHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageDao {
	/**
	 * Built once in the constructor; if Dao creation throws, the trace is printed and this stays
	 * null.
	 */
	public Dao<PushMessage, Long> dao = null;
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed object
	 * to other threads.
	 */
	private static volatile PushMessageDao instance;
	/**
	 * Reassigned and returned by queryOrderByDeadTimeAndExamId, so callers of that method share
	 * one list that the next call replaces.
	 */
	private List<PushMessage> pushMessageList = new ArrayList<>();

	private PushMessageDao() {
		try {
			// Obtains the helper through OpenHelperManager, which keeps a usage count; finalize
			// releases it again.
			dao = DaoManager.createDao(OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class)
					.getConnectionSource(), PushMessage.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The outer null check avoids locking once the instance exists; the inner check stops two
	 * threads that both saw null from each building one.
	 */
	public static final PushMessageDao getInstance() {
		if (instance == null) {
			synchronized (PushMessageDao.class) {
				if (instance == null) {
					instance = new PushMessageDao();
				}
			}
		}
		return instance;
	}

	public void clearAll() {
		try {
			// Raw SQL against the table by name, so it bypasses the Dao's mapping and removes
			// every row, read or unread, for all users.
			dao.executeRaw("DELETE FROM tb_pushMessage");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定用户为未读的消息
	 *
	 * @return 0：删除失败 !0：删除的行数
	 */
	public int deleteByToUserId(String toUserId) {
		int result = 0;
		// Clears every notification shown by the app before the rows go, not only those for this
		// user.
		try {
			((NotificationManager) MyApplication.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			if (getInstance() != null) {
				// Drops the user's stored unread counts too, so badge counts and message rows stay
				// in step.
				PushMessageNumDao.getInstance().deleteByUserId(toUserId);
			}
			DeleteBuilder<PushMessage, Long> db = dao.deleteBuilder();
			// Only unread rows are removed; read rows for the same user are kept.
			db.where().eq("toUserId", toUserId).and().eq("isRead", false);
			// delete() returns the affected row count, so 0 means both "nothing matched" and, via
			// the catch, "failed".
			result = db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据消息id删除消息
	 *
	 */
	public void deletePushMessageByMessageId(long messageId) {
		DeleteBuilder<PushMessage, Long> db = dao.deleteBuilder();
		try {
			// messageId is not the Dao's Long id in this query, so a field condition is used
			// instead of deleteById.
			db.where().eq("messageId", messageId);
			int i = db.delete();
			Log.e("mjndelete", i + "");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 被回收时释放数据库helper
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Balances the getHelper call in the constructor; it runs only when the garbage collector
		// finalizes the singleton, which may be never.
		OpenHelperManager.releaseHelper();
	}

	/**
	 * 获得未读消息的作业id
	 *
	 */
	public JSONObject getExamIdJson(String toUserId) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// Exam messages keep their id under the "homeworkId" key of the content JSON, like
			// homework messages.
			List<PushMessage> examIdList = queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, toUserId);
			for (int i = 0; i < examIdList.size(); i++) {
				// Each content string is parsed as JSON; one malformed row or one missing key
				// throws, and the whole result becomes null.
				JSONObject obj = new JSONObject(examIdList.get(i).getContent());
				// A repeated homeworkId keeps only the messageId of the last row read.
				jsonObject.put(String.valueOf(obj.getString("homeworkId")), examIdList.get(i).getMessageId());
			}
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps homeworkId from each unread new-homework message to its messageId; a malformed content
	 * string makes the result null.
	 */
	public JSONObject getHomeWorkIdJson(String toUserId) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			List<PushMessage> homeWorkIdList = queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_HOMEWORK,
					toUserId);
			for (int i = 0; i < homeWorkIdList.size(); i++) {
				JSONObject obj = new JSONObject(homeWorkIdList.get(i).getContent());
				jsonObject.put(String.valueOf(obj.getString("homeworkId")), homeWorkIdList.get(i).getMessageId());
			}
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取更多页面的作业或者考试的jsonobject
	 *
	 */
	public JSONObject getHomeWorkIdManagerJson(String toUserId) {
		try {
			JSONObject jsonObject = new JSONObject();
			List<PushMessage> homeWorkIdList = queryNotReadByTypeAndToUserId(PushType.TYPE_SUBMIT_HOMEWORK,
					toUserId);
			// Submit-homework and submit-exam messages are merged into one list, both keyed by the
			// "examId" of their content.
			homeWorkIdList.addAll(queryNotReadByTypeAndToUserId(PushType.TYPE_SUBMIT_EXAM, toUserId));
			for (int i = 0; i < homeWorkIdList.size(); i++) {
				JSONObject obj = new JSONObject(homeWorkIdList.get(i).getContent());
				// 同一examId已有记录时，用逗号拼接messageId
				if (!jsonObject.isNull(obj.getString("examId"))) {
					// A second message for the same examId turns the value into text, for example
					// examId 7 with messageIds 100 then 101 gives "7" → "100,101".
					String s = jsonObject.getString(obj.getString("examId")) + "," + homeWorkIdList.get
							(i).getMessageId();
					jsonObject.put(String.valueOf(obj.getString("examId")), s);
				} else {
					// The first message for an examId stores the numeric messageId; getString
					// later reads it back as text for joining.
					jsonObject.put(String.valueOf(obj.getString("examId")), homeWorkIdList.get(i)
							.getMessageId());

				}
			}
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取存放邀请信息的JSONObject
	 *
	 */
	public JSONObject getInviteIdJson(String toUserId) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			// Uses the same apply-circle type as getReviewMemberJson but keys by circleId alone,
			// so several applicants to one class collapse to the last messageId.
			List<PushMessage> inviteIdList = queryNotReadByTypeAndToUserId(PushType.TYPE_APPLY_CIRCLE, toUserId);
			for (int i = 0; i < inviteIdList.size(); i++) {
				JSONObject obj = new JSONObject(inviteIdList.get(i).getContent());
				jsonObject.put(String.valueOf(obj.getString("circleId")), inviteIdList.get(i).getMessageId());
			}
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 更多界面获得班级信息的Json类型的ID
	 *
	 */
	public JSONObject getMoreCircleId(String toUserId) {
		try {
			JSONObject jsonObject = new JSONObject();
			// Every class that still has a stored count starts with the value "-1"; later puts for
			// the same key overwrite it.
			List<PushMessageNum> circleIdList = PushMessageNumDao.getInstance().queryByUserId();
			if (circleIdList != null && circleIdList.size() > 0) {
				for (int i = 0; i < circleIdList.size(); i++) {
					jsonObject.put(String.valueOf(circleIdList.get(i).getCircleId()), "-1");
				}
			}
			// No type helper covers two types at once, so this query filters new homework and new
			// announcements together with in().
			List<PushMessage> pushMessagesList = dao.queryBuilder().where().eq("toUserId", toUserId).and().eq
					("isRead", false).and().in("type", PushType.TYPE_NEW_HOMEWORK, PushType.TYPE_NEW_ANNOUNCEMENT).query();

			for (int i = 0; i < pushMessagesList.size(); i++) {
				JSONObject obj = new JSONObject(pushMessagesList.get(i).getContent());
				if (!obj.isNull("circleId")) {
					// The content circleId may list several classes separated by commas; "3,5" on
					// message 88 yields "3" → 88 and "5" → 88.
					String str2[] = obj.getString("circleId").split(",");
					for (int j = 0; j < str2.length; j++) {
						jsonObject.put(str2[j], pushMessagesList.get(i).getMessageId());
					}
				}
			}
			List<PushMessage> jul = queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, toUserId);
			for (int i = 0; i < jul.size(); i++) {
				// Exam messages are keyed by their fromUserId, which the other methods compare
				// with a class id, and always get the literal value "circleId".
				jsonObject.put(jul.get(i).getFromUserId(), "circleId");
			}

			return jsonObject;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得记事本Id Json类型
	 */
	public JSONObject getNoteIdJson(String toUserId, int circleId) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			// Only announcements whose content circleId equals the given one are kept; a row
			// without circleId throws and the result is null.
			List<PushMessage> noteIdList = queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, toUserId);
			for (int i = 0; i < noteIdList.size(); i++) {
				JSONObject obj = new JSONObject(noteIdList.get(i).getContent());
				if (obj.getInt("circleId") == circleId) {
					jsonObject.put(String.valueOf(obj.getString("noteId")), noteIdList.get(i).getMessageId());
				}
			}
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps lectureId from each unread publish-lecture message to its messageId; a repeated
	 * lectureId keeps the last messageId.
	 */
	public JSONObject getReviewLectureIdJson(String toUserId) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			List<PushMessage> reviewLectureIdList = queryNotReadByTypeAndToUserId(PushType.TYPE_PUBLISH_LECTURE, toUserId);
			for (int i = 0; i < reviewLectureIdList.size(); i++) {
				JSONObject obj = new JSONObject(reviewLectureIdList.get(i).getContent());
				jsonObject.put(String.valueOf(obj.getString("lectureId")), reviewLectureIdList.get(i)
						.getMessageId());
			}
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取班级成员审核消息的JSONObject
	 *
	 */
	public JSONObject getReviewMemberJson(String toUserId) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			List<PushMessage> reviewMemberList = queryNotReadByTypeAndToUserId(PushType.TYPE_APPLY_CIRCLE,
					toUserId);
			for (int i = 0; i < reviewMemberList.size(); i++) {
				JSONObject obj = new JSONObject(reviewMemberList.get(i).getContent());
				// The key joins class and sender, so "12&345" lets one class hold separate entries
				// for each applicant.
				jsonObject.put(obj.getString("circleId") + "&" + reviewMemberList.get(i).getFromUserId(),
						reviewMemberList.get(i).getMessageId());
			}
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据messageId给该条未读信息改为已读
	 */
	public void makeMsgReadByMessageId(long messageId) {
		try {
			// Loads the entity first because update() writes the whole row by its Dao id; only the
			// first match is marked read.
			List<PushMessage> lstMessage = dao.queryBuilder().where().eq("messageId", messageId).query();
			if (lstMessage.size() > 0) {
				PushMessage pushMessage = lstMessage.get(0);
				pushMessage.setIsRead(true);
				dao.update(pushMessage);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据消息类型把消息改为已读
	 *
	 */
	public void makeMsgReadByType(int type) {
		try {
			List<PushMessage> lstMessage;
			// No receiver condition, so messages of this type for every user are marked read, one
			// update per row.
			lstMessage = dao.queryBuilder().where().eq("type", type).query();
			if (lstMessage.size() > 0) {
				for (int i = 0; i < lstMessage.size(); i++) {
					PushMessage pushMessage = lstMessage.get(i);
					pushMessage.setIsRead(true);
					dao.update(pushMessage);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有消息
	 *
	 * @return 消息的list
	 */
	public List<PushMessage> queryAll() {
		try {
			// Returns every row for every user, read or not.
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据班级ID返回该班级下的未读消息
	 *
	 */
	public List<PushMessage> queryByCircleId(String toUserId, int circleId) {
		try {
			// Clears the stored count for the class before reading, so calling this has a side
			// effect even if the list is discarded.
			PushMessageNumDao.getInstance().deleteByCircleId(String.valueOf(circleId));
			// There is no isRead condition here, so read and unread messages of the five
			// class-related types are both returned.
			List<PushMessage> pushMessageList = dao.queryBuilder().where().eq("toUserId", toUserId).and().in("type",
					PushType.TYPE_APPLY_CIRCLE, PushType.TYPE_PUBLISH_LECTURE, PushType.TYPE_NEW_HOMEWORK, PushType.TYPE_NEW_EXAM, PushType.TYPE_NEW_ANNOUNCEMENT)
					.query();
			if (pushMessageList != null && pushMessageList.size() > 0) {
				for (int i = 0; i < pushMessageList.size(); i++) {
					if (pushMessageList.get(i).getType() == PushType.TYPE_NEW_EXAM) {
						// Exam messages belong to a class through fromUserId rather than their
						// content JSON.
						if (!pushMessageList.get(i).getFromUserId().equals(String.valueOf(circleId))) {
							pushMessageList.remove(i);
							// Steps the index back after removing so the element shifted into slot
							// i is still checked.
							i--;
						}
					} else if (pushMessageList.get(i).getType() == PushType.TYPE_APPLY_CIRCLE || pushMessageList
							.get(i).getType() == PushType.TYPE_PUBLISH_LECTURE || pushMessageList
							.get(i).getType() == PushType.TYPE_NEW_HOMEWORK || pushMessageList.get(i)
							.getType() == PushType.TYPE_NEW_ANNOUNCEMENT) {
						try {
							JSONObject obj = new JSONObject(pushMessageList.get(i).getContent());
							// Rows whose content has no circleId are kept for every class.
							if (!obj.isNull("circleId")) {
								if (obj.getInt("circleId") != circleId) {
									pushMessageList.remove(i);
									i--;
								}
							}
						} catch (JSONException e) {
							// A row whose content cannot be parsed is left in the list and the
							// loop goes on.
							e.printStackTrace();
						}
					}
				}
			}
			return pushMessageList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据messageId查询消息
	 *
	 * @return 查到的消息，没有则为null
	 */
	public PushMessage queryByMessageId(long messageId) {
		try {
			// Only the first of several rows with this messageId is returned.
			List<PushMessage> lstMessage = dao.queryBuilder().where().eq("messageId", messageId).query();
			if (lstMessage.size() > 0) {
				return lstMessage.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据消息类型查询当前用户下的消息，includeRead为false时只查未读消息
	 *
	 */
	public List<PushMessage> queryByType(int type, int id, boolean includeRead) {
		try {
			List<PushMessage> listMessage = null;
			if (includeRead) {
				// The receiver is always the logged-in user here, not a parameter.
				listMessage = dao.queryBuilder().where().eq("type", type).and().eq("toUserId", LoginHelper
						.getLoginUserId()).query();
			} else {
				listMessage = dao.queryBuilder().where().eq("type", type).and().eq("toUserId", LoginHelper
						.getLoginUserId()).and().eq("isRead", false).query();
			}

			if (listMessage != null && listMessage.size() > 0) {
				// id 0 skips class filtering and returns the query result as it stands.
				if (id == 0) {
					return listMessage;
				} else {
					for (int i = 0; i < listMessage.size(); i++) {
						JSONObject obj = new JSONObject(listMessage.get(i).getContent());
						if (listMessage.get(i).getType() == PushType.TYPE_NEW_EXAM) {
							if (listMessage.get(i).getIsRead()) {
								// Read messages are removed from storage as well as from the list,
								// so includeRead true with a non-zero id prunes old rows.
								deletePushMessageByMessageId(listMessage.get(i).getMessageId());
								listMessage.remove(i);
								i--;
							} else if (!listMessage.get(i).getFromUserId().equals(String.valueOf(id))) {
								listMessage.remove(i);
								i--;
							}
						} else if (listMessage.get(i).getType() == PushType.TYPE_NEW_HOMEWORK || listMessage
								.get(i).getType() == PushType.TYPE_NEW_ANNOUNCEMENT) {
							if (listMessage.get(i).getIsRead()) {
								deletePushMessageByMessageId(listMessage.get(i).getMessageId());
								listMessage.remove(i);
								i--;
							} else if (obj.isNull("circleId") || !obj.getString("circleId")
									.equals(String.valueOf(id))) {
								listMessage.remove(i);
								i--;
							}
						}
					}
				}
				// Types other than the three handled above pass through unfiltered; an empty query
				// result falls through to null instead of an empty list.
				return listMessage;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException j) {
			j.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询当前用户的消息数，不含班级相关类型的消息
	 *
	 * @return 消息数量
	 */
	public int queryCountByToUserId(String toUserId) {
		try {
			// Counts rows for this user or for receiver "-1", excluding the seven class-related
			// types; there is no isRead condition.
			List<PushMessage> pushMessageList = dao.queryBuilder().where().eq("toUserId", toUserId).or().eq
					("toUserId", "-1").
					and().ne("type", PushType.TYPE_APPLY_CIRCLE).and().ne("type", PushType.TYPE_PUBLISH_LECTURE).and().ne("type", PushType.TYPE_NEW_HOMEWORK).and().ne("type", PushType.TYPE_NEW_EXAM).and()
					.ne("type", PushType.TYPE_NEW_ANNOUNCEMENT).and().ne("type", PushType.TYPE_SUBMIT_HOMEWORK)
					.and().ne("type", PushType.TYPE_SUBMIT_EXAM).query();
			// query() returns a list, so 0 here also stands for a failed query.
			if (pushMessageList != null) {
				return pushMessageList.size();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Tab下未读信息的总数,根据不同TAB返回不同的未读信息总数
	 *
	 * @param viewCurrentItem
	 * @return 返回未读信息的总数
	 */
	public int queryCountNotReadMsgByView(int viewCurrentItem) {
		int count = 0;
		List<PushMessage> pushMessageList;
		List<PushMessage> list1;
		switch (viewCurrentItem) {
			case 1:
				// Uses only the user's own rows, not those stored under "-1", and counts unread
				// homework, exams and announcements.
				pushMessageList = queryNotReadByUserId(LoginHelper.getLoginUserId());
				int num1 = 0;
				if (pushMessageList == null) {
					count = num1;
				} else {
					for (int i = 0; i < pushMessageList.size(); i++) {
						if ((pushMessageList.get(i).getType() == PushType.TYPE_NEW_HOMEWORK) || (pushMessageList.get
								(i).getType() == PushType.TYPE_NEW_EXAM) || (pushMessageList.get(i)
								.getType() == PushType.TYPE_NEW_ANNOUNCEMENT)) {
							num1++;
						}
					}
					count = num1;
				}
				break;
			case 3:
				pushMessageList = queryNotReadByUserId(LoginHelper.getLoginUserId());
				int num2 = 0;
				if (pushMessageList != null) {
					for (int i = 0; i < pushMessageList.size(); i++) {
						if ((pushMessageList.get(i).getType() == PushType.TYPE_APPLY_CIRCLE) || (pushMessageList
								.get(i).getType() == PushType.TYPE_PUBLISH_LECTURE) || (pushMessageList
								.get(i).getType() == PushType.TYPE_NEW_HOMEWORK) || (pushMessageList.get(i)
								.getType() == PushType.TYPE_NEW_EXAM) || (pushMessageList.get(i).getType() ==
								PushType.TYPE_NEW_ANNOUNCEMENT) || (pushMessageList.get(i).getType() == PushType.TYPE_SUBMIT_HOMEWORK)
								|| (pushMessageList.get(i).getType() == PushType.TYPE_SUBMIT_EXAM)) {
							num2++;
						}
					}
				}
				// The total also includes unread "-1" rows, so with 10 unread in all and 4
				// class-related ones of the user the result is 6.
				list1 = queryNotReadByToUserId(LoginHelper.getLoginUserId());
				if (list1 == null) {
					return 0;
				}
				// num2 counts only the user's own rows, so the subtraction never removes "-1"
				// rows.
				count = list1.size() - num2;
				break;
			case 2:
				pushMessageList = queryNotReadByUserId(LoginHelper.getLoginUserId());
				int num4 = 0;
				if (pushMessageList != null) {
					for (int i = 0; i < pushMessageList.size(); i++) {
						if ((pushMessageList.get(i).getType() == PushType.TYPE_NEW_EXAM)
								|| (pushMessageList.get(i).getType() == PushType.TYPE_NEW_ANNOUNCEMENT)) {
							num4++;
						}
					}
				}
				list1 = queryNotReadByToUserId(LoginHelper.getLoginUserId());
				if (list1 == null) {
					return 0;
				}
				// Subtracts only exams and announcements, so unread homework stays in this total.
				count = list1.size() - num4;
				break;
			case 4:
				// Each query runs twice, once for the null check and once for the size.
				if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId()) != null) {
					count = count + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, LoginHelper
							.getLoginUserId()).size();
				}
				if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper.getLoginUserId()) !=
						null) {
					count = count + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper
							.getLoginUserId()).size();
				}
				break;
		}
		// Any item value other than 1 to 4 leaves the count at 0.
		return count;
	}

	/**
	 * 获取指定类型的作业消息的未读数量
	 *
	 */
	public int queryHomeCount(int type, String toUserId, int circleId, int examId) {
		int count = 0;
		try {
			if (type == PushType.TYPE_NEW_HOMEWORK) {
				List<PushMessage> jul = queryNotReadByTypeAndToUserId(type, toUserId);
				if (jul == null || jul.size() == 0) {
					return 0;
				} else {
					int num = 0;
					for (int i = 0; i < jul.size(); i++) {
						JSONObject obj = new JSONObject(jul.get(i).getContent());
						// getLong throws when a row has no circleId, and the catch then returns 0
						// for the whole count.
						if (obj.getLong("circleId") == circleId) {
							num++;
						}
					}
					count = num;
				}
			} else if (type == PushType.TYPE_NEW_EXAM) {
				// Exam rows are matched to a class by fromUserId in SQL rather than by parsing
				// content.
				List<PushMessage> jul = dao.queryBuilder().where().eq("type", type).and().eq("toUserId",
						toUserId).and().eq("isRead", false).and().eq("fromUserId", circleId).query();
				if (jul == null || jul.size() == 0) {
					return 0;
				} else {
					for (int i = 0; i < jul.size(); i++) {
						JSONObject obj = new JSONObject(jul.get(i).getContent());
						// When the given exam is among the unread ones it is left out of the
						// count; 3 unread with one matching examId 42 gives 2. examId 0 never
						// matches.
						if (obj.getLong("homeworkId") == examId && examId != 0) {
							return jul.size() - 1;
						}
					}
					return jul.size();
				}
			} else if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {
				List<PushMessage> jul = queryNotReadByTypeAndToUserId(type, toUserId);
				if (jul == null || jul.size() == 0) {
					return 0;
				} else {
					int num = 0;
					for (int i = 0; i < jul.size(); i++) {
						JSONObject obj = new JSONObject(jul.get(i).getContent());
						if (obj.getLong("circleId") == circleId) {
							num++;
						}
					}
					count = num;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 根据类型，教对象，班级，写作业的ID来返回消息的ID
	 *
	 */
	public JSONObject queryHomeExamCount(int type, String toUserId, int circleId, int examId) {

		try {
			JSONObject jsonObject = new JSONObject();
			if (type == PushType.TYPE_NEW_EXAM) {
				List<PushMessage> jul = dao.queryBuilder().where().eq("type", type).and().eq("toUserId",
						toUserId).and().eq("isRead", false).and().eq("fromUserId", circleId).query();
				if (jul == null || jul.size() == 0) {
					return null;
				} else {
					for (int i = 0; i < jul.size(); i++) {
						JSONObject obj = new JSONObject(jul.get(i).getContent());
						if (obj.getLong("homeworkId") == examId) {
							// Returns a one-entry object examId → messageId for the first matching
							// row.
							jsonObject.put(String.valueOf(examId), jul.get(i).getMessageId());
							return jsonObject;
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached for any type other than new exam, when nothing matches, and on failure.
		return null;

	}

	/**
	 * 查找出已读和未读的消息，根据开始的位置和EVERPAGECOUNT，来查询指定的信息
	 *
	 */

	public List<PushMessage> queryListByToUserIdAndLimitAndOffset(String toUserId, int everpageCount, int start) {
		try {
			QueryBuilder<PushMessage, Long> qb = dao.queryBuilder();
			// Newest first by messageId; start 20 with everpageCount 10 skips 20 rows and returns
			// the next 10, read and unread alike.
			qb.orderBy("messageId", false).offset((long) start).limit((long) everpageCount).where().eq("toUserId",
					toUserId).
					or().eq("toUserId", "-1").
					and().ne("type", PushType.TYPE_APPLY_CIRCLE).and().ne("type", PushType.TYPE_PUBLISH_LECTURE).and().ne("type", PushType.TYPE_NEW_HOMEWORK).and().ne("type", PushType.TYPE_NEW_EXAM).and()
					.ne("type", PushType.TYPE_NEW_ANNOUNCEMENT).and().ne("type", PushType.TYPE_SUBMIT_HOMEWORK)
					.and().ne("type", PushType.TYPE_SUBMIT_EXAM);
			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 得的指定的接受者信息，根据接受者的ID
	 *
	 */
	public List<PushMessage> queryNotReadByToUserId(String toUserId) {
		try {
			List<PushMessage> pushMessageList = new ArrayList<>();
			// Two queries keep the user's own unread rows first, followed by the unread rows
			// stored under receiver "-1".
			pushMessageList.addAll(dao.queryBuilder().where().eq("toUserId", toUserId).
					and().eq("isRead", false).query());
			pushMessageList.addAll(dao.queryBuilder().where().eq("toUserId", "-1").
					and().eq("isRead", false).query());
			// An empty result is an empty list; null only follows a failed query.
			return pushMessageList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据消息类型和起始位置查询消息
	 *
	 */
	public List<PushMessage> queryNotReadByToUserIdAndTypeAndOffset(String toUserId, int type, int start) {
		try {
			QueryBuilder<PushMessage, Long> qb = dao.queryBuilder();
			// No limit is set, so every unread row of this type past the offset is returned,
			// newest messageId first.
			qb.orderBy("messageId", false).offset((long) start).where().eq("type", type).and().eq("isRead",
					false).and().
					eq("toUserId", toUserId);
			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据类型查询当前用户下的未读消息
	 *
	 */
	public List<PushMessage> queryNotReadByTypeAndToUserId(int type, String toUserId) {
		try {
			// Platform messages are read from receiver "-1" and the toUserId argument is ignored
			// for that type.
			if (type == PushType.TYPE_PLATFORM_MESSAGES) {
				return dao.queryBuilder().where().eq("type", type).and().eq("toUserId", "-1").
						and().eq("isRead", false).query();
			}
			return dao.queryBuilder().where().eq("type", type).and().
					eq("toUserId", toUserId).and().eq("isRead", false).query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据用户ID查询当前用户下的所有未读消息
	 *
	 */
	public List<PushMessage> queryNotReadByUserId(String toUserId) {
		try {
			// Unlike queryNotReadByToUserId, rows stored under receiver "-1" are not included.
			return dao.queryBuilder().where().eq("toUserId", toUserId).and().eq("isRead", false)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 使用xid查询当前用户的未读消息
	 *
	 * @param xId 未读消息的Xid
	 * @return 未读消息的列表
	 */
	public List<PushMessage> queryNotReadByXid(String xId) {
		try {
			// Long.parseLong throws NumberFormatException on a non-numeric xId, which this catch
			// does not handle.
			return dao.queryBuilder().where().eq("xId", Long.parseLong(xId)).and().
					eq("toUserId", LoginHelper.getLoginUserId()).and().eq("isRead",
					false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据类型，按截止时间升序或降序返回未读消息
	 *
	 */
	public List<PushMessage> queryOrderByDeadTimeAndExamId(int type, String toUserId, int circleId, boolean isAscending) {

		try {
			try {
				// Type 2 selects both submit-exam and submit-homework rows; any other value is
				// matched as a single type.
				if (type == 2) {
					// Sorted by deadTime in the requested direction, with ties broken by xId,
					// highest first.
					pushMessageList = dao.queryBuilder().orderBy("deadTime", isAscending).orderBy("xId", false)
							.where().eq("toUserId", toUserId)
							.and().in("type", PushType.TYPE_SUBMIT_EXAM, PushType.TYPE_SUBMIT_HOMEWORK)
							.and().eq("isRead", false).query();
				} else {
					pushMessageList = dao.queryBuilder().orderBy("deadTime", isAscending).orderBy("xId", false)
							.where().eq("toUserId", toUserId)
							.and().eq("type", type).and().eq("isRead", false).query();
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (pushMessageList != null && pushMessageList.size() != 0) {
				if (circleId == 0) {
					return pushMessageList;
				} else {
					for (int i = 0; i < pushMessageList.size(); i++) {
						Log.e("mjnDao" + pushMessageList.get(i).getType(), "listSize:" + pushMessageList.size() + "****"
								+ pushMessageList.get(i).getDeadTime() + "---" + pushMessageList.get(i).getxId());
						JSONObject obj = new JSONObject(pushMessageList.get(i).getContent());
						// Rows with no circleId in their content are kept for every class.
						if (!obj.isNull("circleId")) {
							if (obj.getInt("circleId") != circleId) {
								pushMessageList.remove(i);
								i--;
							}
						}
					}
				}
			} else {
				Log.e("mjnDao", "null");
			}
			// On a failed query this returns whatever the shared field held before.
			return pushMessageList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据班级ID查找到该班级的记事本
	 *
	 */
	public List<PushMessage> queryOrderByNoteId(String toUserId, int circleId, boolean isAscending) {
		try {
			// Order is by xId in the requested direction; the circle filter runs afterwards in
			// memory.
			List<PushMessage> lst = dao.queryBuilder().orderBy("xId", isAscending).where().eq("type",
					PushType.TYPE_NEW_ANNOUNCEMENT).and().eq("toUserId", toUserId).and().eq(
					"isRead", false).query();
			if (lst != null && lst.size() > 0) {
				for (int i = 0; i < lst.size(); i++) {
					JSONObject obj = new JSONObject(lst.get(i).getContent());
					// getInt throws when a row lacks circleId, and the method then returns null.
					if (obj.getInt("circleId") != circleId) {
						lst.remove(i);
						i--;
					}
				}
			}
			return lst;
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("mjnDao", "error");
		} catch (JSONException j) {
			j.printStackTrace();
		}
		return null;
	}

	/**
	 * @param pushType 消息类型，
	 * @param circleId 班级id
	 *                 根据消息类型，班级id，返回所有未读该类消息的列表
	 */
	public List<PushMessage> queryOrderbyId(String toUserId, int pushType, int circleId) {
		try {
			QueryBuilder<PushMessage, Long> qb = dao.queryBuilder();
			// Unread rows of one type for this user, newest messageId first; the branches below
			// only narrow or replace this list.
			List<PushMessage> pushMessageList = qb.orderBy("messageId", false).where().eq("toUserId",
					toUserId).and().eq("type", pushType).
					and().eq("isRead", false).query();
			// Exam rows are filtered by fromUserId even when circleId is 0, which then keeps only
			// rows whose fromUserId is "0".
			if (pushType == PushType.TYPE_NEW_EXAM) {
				for (int i = 0; i < pushMessageList.size(); i++) {
					if (!pushMessageList.get(i).getFromUserId().equals(String.valueOf(circleId))) {
						pushMessageList.remove(i);
						i--;
					}
				}
			} else if (pushType == PushType.TYPE_NEW_ANNOUNCEMENT || pushType == PushType.TYPE_NEW_HOMEWORK) {
				// circleId 0 returns every unread homework or announcement without filtering.
				if (circleId == 0) {
					return pushMessageList;
				} else {
					for (int i = 0; i < pushMessageList.size(); i++) {
						JSONObject obj = new JSONObject(pushMessageList.get(i).getContent());
						if (!obj.isNull("circleId")) {
							if (obj.getInt("circleId") != circleId) {
								pushMessageList.remove(i);
								i--;
							}
						}
					}
				}
			} else if (pushType == 0) {
				// Type 0 discards the first query and lists unread messages for this user or "-1",
				// minus the seven class-related types.
				pushMessageList = dao.queryBuilder().orderBy("messageId", false).where().eq(
						"toUserId", toUserId).or().eq("toUserId", "-1").
						and().eq("isRead", false).and().ne("type", PushType.TYPE_NEW_EXAM).and().ne("type", PushType.TYPE_NEW_HOMEWORK).and().ne("type", PushType.TYPE_NEW_ANNOUNCEMENT)
						.and().ne("type", PushType.TYPE_SUBMIT_EXAM).and().ne("type", PushType.TYPE_SUBMIT_HOMEWORK).and().ne("type", PushType.TYPE_APPLY_CIRCLE)
						.and().ne("type", PushType.TYPE_PUBLISH_LECTURE).query();

				return pushMessageList;
			}
			return pushMessageList;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException j) {
			j.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存消息，已存在则更新
	 */
	public void save(PushMessage pushMessage) {
		try {
			// createOrUpdate matches on the Dao id: an existing row is updated, otherwise a new
			// row is inserted.
			dao.createOrUpdate(pushMessage);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
