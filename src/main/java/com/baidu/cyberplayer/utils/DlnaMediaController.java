/*
 * Acts as a UPnP AV control point over the inherited device list: it picks out media servers and
 * renderers, browses ContentDirectory trees, and drives AVTransport, RenderingControl and
 * ConnectionManager actions. All browsing goes through browse, which runs one Browse action and
 * parses the DIDL result; the tree and title-search helpers call it repeatedly and recurse under
 * depth limits. Most control methods look up a service and action by name, fill InstanceID 0 and
 * their arguments, execute, and pass failures to the registered DLNAErrorListener. State is shared
 * between calls: getProtocolInfo stores the sink list that the string form of setAVTransportURI
 * checks, and getPositionInfo stores the values its three getters return, so those calls must come
 * first.
 */
package com.baidu.cyberplayer.utils;

import com.baidu.cyberplayer.dlna.AVMetaData;
import com.baidu.cyberplayer.dlna.DLNAErrorListener;
import com.baidu.cyberplayer.dlna.DLNAException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DlnaMediaController
  extends UpnpControlPointBase
{
  /**
   * Position string from the last successful getPositionInfo: RelTime, or AbsTime when the
   * renderer answers RelTime with NOT_IMPLEMENTED.
   */
  private String relTime;
  /**
   * Sink protocol list from the last successful getProtocolInfo; it stays null until then, and
   * while it is null the string form of setAVTransportURI accepts any probed content type.
   */
  private String sinkProtocol;
  /**
   * trackDuration, trackMetaData and trackURI are written only by getPositionInfo and are null
   * before its first successful call.
   */
  private String trackDuration;
  /**
   * Holds the parsed track title, not the raw metadata; it becomes an empty string when metadata
   * is absent, NOT_IMPLEMENTED or fails to parse.
   */
  private String trackMetaData;
  private String trackURI;
  /**
   * With no listener, failures still show up as false returns or exceptions, but the
   * boolean-returning methods then print nothing and no callback fires.
   */
  private DLNAErrorListener errorListener = null;
  
  /**
   * Builds a new list from a snapshot of the inherited device list, keeping discovery order and
   * only devices whose type matches paramString; no match gives an empty list, never null.
   */
  private UpnpDeviceList filterDevices(String paramString)
  {
    UpnpDeviceList localUpnpDeviceList2 = new UpnpDeviceList();
    UpnpDeviceList localUpnpDeviceList3 = getDeviceList();
    int i = localUpnpDeviceList3.size();
    int j = 0;
    for (;;)
    {
      if (j >= i) {
        return localUpnpDeviceList2;
      }
      UpnpDevice localUpnpDevice = localUpnpDeviceList3.get(j);
      if (localUpnpDevice.isDeviceType(paramString)) {
        localUpnpDeviceList2.add(localUpnpDevice);
      }
      j += 1;
    }
  }
  
  public UpnpDeviceList getMediaServers()
  {
    return filterDevices("urn:schemas-upnp-org:device:MediaServer:1");
  }
  
  public UpnpDeviceList getMediaRenderers()
  {
    return filterDevices("urn:schemas-upnp-org:device:MediaRenderer:1");
  }
  
  /**
   * Looks the device up through getDevice with the given string and returns it only if it is a
   * MediaServer; an unknown device and a device of any other type both give null.
   */
  public UpnpDevice getMediaServer(String paramString)
  {
	  UpnpDevice localUpnpDevice = getDevice(paramString);
 	  if ((localUpnpDevice != null) && (localUpnpDevice.isDeviceType("urn:schemas-upnp-org:device:MediaServer:1"))) {
        return localUpnpDevice;
      }
    return null;
  }
  
  /**
   * Same lookup as getMediaServer but accepts only MediaRenderer devices.
   */
  public UpnpDevice getMediaRenderer(String paramString)
  {
	  UpnpDevice localUpnpDevice = getDevice(paramString);
    if ((localUpnpDevice != null) && (localUpnpDevice.isDeviceType("urn:schemas-upnp-org:device:MediaRenderer:1"))) {
      return localUpnpDevice;
    }
    return null;
  }
  
  /**
   * Runs ContentDirectory Browse with paramString1 as object id, paramString2 as browse flag,
   * paramString3 as filter, paramInt1 as starting index, paramInt2 as requested count and
   * paramString4 as sort criteria. It returns the parsed DIDL root, or null when the device,
   * service or action is missing, execution fails, Result is absent, or parsing fails.
   */
  public DidlNode browse(UpnpDevice paramUpnpDevice, String paramString1, String paramString2, String paramString3, int paramInt1, int paramInt2, String paramString4)
  {
	 // Prints to standard output on every call, including each call made during recursive tree
	 // walks.
	 System.out.println("browse " + paramString1 + ", " + paramString2 + ", " + paramInt1 + ", " + paramInt2);
    if (paramUpnpDevice != null)
    {
      UpnpService localUpnpService = paramUpnpDevice.getService("urn:schemas-upnp-org:service:ContentDirectory:1");
      if (localUpnpService != null)
      {
    	  UpnpAction localUpnpAction = localUpnpService.getAction("Browse");
        if (localUpnpAction != null)
        {
          BrowseAction localBrowseAction = new BrowseAction(localUpnpAction);
          localBrowseAction.setObjectId(paramString1);
          localBrowseAction.setBrowseFlag(paramString2);
          localBrowseAction.setStartingIndex(paramInt1);
          localBrowseAction.setRequestedCount(paramInt2);
          localBrowseAction.setFilter(paramString3);
          localBrowseAction.setSortCriteria(paramString4);
          if (localBrowseAction.execute())
          {
            // Some servers return nothing for an unlimited request; retry with an explicit count
            if (paramInt2 == 0)
            {
              // Example: with NumberReturned 0 and TotalMatches 42 the same action is rerun asking
              // for 42 entries; with TotalMatches 0 it asks for 9999. A nonzero requested count
              // skips this check, so an empty page is parsed as it stands.
              int i = localBrowseAction.getNumberReturned();
              int j = localBrowseAction.getTotalMatches();
              if (i == 0) {
                if (j > 0)
                {
                  localBrowseAction.setRequestedCount(j);
                  if (!localBrowseAction.execute()) {
                    return null;
                  }
                }
                else
                {
                  localBrowseAction.setRequestedCount(9999);
                  if (!localBrowseAction.execute()) {
                    return null;
                  }
                }
              }
            }			 
            // Result carries the DIDL document as escaped XML text, so it is unescaped before
            // parsing; a parse error is reported and control falls through to return null.
            UpnpArgument localUpnpArgument = localBrowseAction.getArgument("Result");
            if (localUpnpArgument != null)
            {
              String str = XmlUnescaper.unescape(localUpnpArgument.getValue());
              if (str != null)
              {
                DidlParser parser = DidlParserFactory.createParser();
                try
                {
                  DidlNode localDidlNode = parser.parse(str);
                  return localDidlNode;
                }
                catch (DidlParseException localDidlParseException)
                {
                  ErrorReporter.report(localDidlParseException);
                }
              }
            }
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Depth-first search under paramString1 for a container whose title equals paramString2 exactly
   * (case-sensitive); paramInt is the current depth and callers start at 0. Each container is
   * checked, then searched inside, before its later siblings, so the first match in that order
   * wins. Items are ignored, and null means no match or a failed browse.
   */
  public String findIdByTitleRecursive(UpnpDevice paramUpnpDevice, String paramString1, String paramString2, int paramInt)
  {
    // i is the depth handed to each nested search.
    int i = paramInt + 1;
    // Search at most three levels deep
    if (paramInt >= 3) {
      return null;
    }
    // A requested count of 0 lets browse's retry fetch every child in one call.
    DidlNode localDidlNode = browseChildren(paramUpnpDevice, paramString1, "*", 0, 0, "");
    if (localDidlNode == null) {
      return null;
    }
    DidlNodeList localDidlNodeList = new DidlNodeList(localDidlNode);
    int j = localDidlNodeList.size();
    for (int k = 0; k < j; k++)
    {
      localDidlNode = localDidlNodeList.get(k);
      if (DidlContainer.isContainerNode(localDidlNode))
      {
        DidlObject localDidlObject = new DidlContainer();
        localDidlObject.parseNode(localDidlNode);
        localDidlObject.setParentId(paramString1);
        if (localDidlObject.getTitle().equals(paramString2)) {
          return localDidlObject.getId();
        }
        // A null result from a subtree only means it had no match; the loop goes on with the next
        // sibling.
        String str = findIdByTitleRecursive(paramUpnpDevice, localDidlObject.getId(), paramString2, i);
        if (str != null) {
          return str;
        }
      }
    }
    return null;
  }

  /**
   * Same exact title match as findIdByTitleRecursive, but only among the direct child containers
   * of paramString1, with no descent.
   */
  public String findIdByTitle(UpnpDevice paramUpnpDevice, String paramString1, String paramString2)
  {
    DidlNode localDidlNode = browseChildren(paramUpnpDevice, paramString1, "*", 0, 0, "");
    if (localDidlNode == null) {
      return null;
    }
    DidlNodeList localDidlNodeList = new DidlNodeList(localDidlNode);
    int i = localDidlNodeList.size();
    for (int j = 0; j < i; j++)
    {
      localDidlNode = localDidlNodeList.get(j);
      if (DidlContainer.isContainerNode(localDidlNode))
      {
        DidlObject localDidlContainer = new DidlContainer();
        localDidlContainer.parseNode(localDidlNode);
        localDidlContainer.setParentId(paramString1);
        if (localDidlContainer.getTitle().equals(paramString2)) {
          return localDidlContainer.getId();
        }
      }
    }
    return null;
  }
  
  /**
   * Fixes the browse flag so the object paramString1 itself is described rather than its children.
   */
  public DidlNode browseMetadata(UpnpDevice paramUpnpDevice, String paramString1, String paramString2, int paramInt1, int paramInt2, String paramString3)
  {
    return browse(paramUpnpDevice, paramString1, "BrowseMetadata", paramString2, paramInt1, paramInt2, paramString3);
  }
  
  /**
   * Fixes the browse flag so the children of paramString1 are listed.
   */
  public DidlNode browseChildren(UpnpDevice paramUpnpDevice, String paramString1, String paramString2, int paramInt1, int paramInt2, String paramString3)
  {
    return browse(paramUpnpDevice, paramString1, "BrowseDirectChildren", paramString2, paramInt1, paramInt2, paramString3);
  }
  
  /**
   * Always returns a fresh root container, even when every browse fails. With paramBoolean2 set,
   * the root's own fields are first filled from paramString's metadata; paramBoolean1 decides
   * whether child containers are browsed in turn.
   */
  public DidlContainer browseTree(UpnpDevice paramUpnpDevice, String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
	 DidlContainer localDidlContainer = new DidlRootContainer();
    if (paramBoolean2)
    {
      DidlNode localDidlNode = browseMetadata(paramUpnpDevice, paramString, "*", 0, 0, "");
      if (localDidlNode != null) {
        localDidlContainer.parseNode(localDidlNode);
      }
    }
    // Depth 0 here lets the depth limit in fillContainerRecursive count from this root.
    fillContainerRecursive(localDidlContainer, paramUpnpDevice, paramString, paramBoolean1, 0);
    return localDidlContainer;
  }
  
  /**
   * Fills the root with one page of children of paramString1. paramString2 (filter), paramInt1
   * (start), paramInt2 (count) and paramString3 (sort) go to both the metadata request and the
   * children request. paramBoolean1 makes each fetched container be filled fully by
   * fillContainerRecursive, not paged.
   */
  public DidlContainer browseTreePage(UpnpDevice paramUpnpDevice, String paramString1, String paramString2, int paramInt1, int paramInt2, String paramString3, boolean paramBoolean1, boolean paramBoolean2)
  {
    DidlContainer localDidlContainer = new DidlRootContainer();
    if (paramBoolean2)
    {
      DidlNode localDidlNode = browseMetadata(paramUpnpDevice, paramString1, paramString2, paramInt1, paramInt2, paramString3);
      if (localDidlNode != null) {
        localDidlContainer.parseNode(localDidlNode);
      }
    }
    fillContainer(localDidlContainer, paramUpnpDevice, paramString1, paramString2, paramInt1, paramInt2, paramString3, paramBoolean1);
    return localDidlContainer;
  }
  
  /**
   * Appends the parsed children of paramString1 to paramDidlContainer and returns how many were
   * added at this level, not counting descendants. A null id or a failed browse gives 0, and nodes
   * that are neither container nor item are skipped without being counted.
   */
  public int fillContainer(DidlContainer paramDidlContainer, UpnpDevice paramUpnpDevice, String paramString1, String paramString2, int paramInt1, int paramInt2, String paramString3, boolean paramBoolean)
  {
    if (paramString1 == null) {
      return 0;
    }
    DidlNode localDidlNode = browseChildren(paramUpnpDevice, paramString1, paramString2, paramInt1, paramInt2, paramString3);
    if (localDidlNode == null) {
      return 0;
    }
    DidlNodeList localDidlNodeList = new DidlNodeList(localDidlNode);
    int i = localDidlNodeList.size();
    int j = 0;
    for (int k = 0; k < i; k++)
    {
      localDidlNode = localDidlNodeList.get(k);
      DidlObject localObject = null;
      if (DidlContainer.isContainerNode(localDidlNode)) {
        localObject = new DidlContainer();
      } else if (DidlItem.isItemNode(localDidlNode)) {
        localObject = new DidlItem();
      }
      if (localObject != null)
      {
        localObject.parseNode(localDidlNode);
        paramDidlContainer.addObject(localObject);
        localObject.setParentId(paramString1);
        j += 1;
        if (paramBoolean && localObject.isContainer())
        {
          DidlContainer localDidlContainer = (DidlContainer)localObject;
          // Descends only into containers that report a positive child count; unlike
          // fillContainerRecursive, there is no manufacturer exception. Recursion restarts at
          // depth 0, so each fetched container gets the full depth budget.
          if (localDidlContainer.getChildCount() > 0) {
            fillContainerRecursive(localDidlContainer, paramUpnpDevice, localDidlContainer.getId(), true, 0);
          }
        }
      }
    }
    return j;
  }
  
  /**
   * Same as the four-argument form with paramBoolean2 false, so the root keeps its default fields.
   */
  public DidlContainer browseTree(UpnpDevice paramUpnpDevice, String paramString, boolean paramBoolean)
  {
    return browseTree(paramUpnpDevice, paramString, paramBoolean, false);
  }
  
  /**
   * Appends all children of paramString to paramDidlContainer and, when paramBoolean is set, fills
   * their containers in turn; paramInt is the caller's depth. The return value counts only objects
   * added at this level, and a null id gives 0.
   */
  private int fillContainerRecursive(DidlContainer paramDidlContainer, UpnpDevice paramUpnpDevice, String paramString, boolean paramBoolean, int paramInt)
  {
    if (paramString != null)
    {
      // Trace from depth 0: calls that compute depth 1 to 4 browse, and the call that computes 5
      // returns 0, so four levels below the starting container are filled.
      int depth = paramInt + 1;
      // Recursion stops at the fifth level
      if (depth != 5)
      {
        // Every level asks for all children with filter "*", no sort, and a count of 0 so browse's
        // retry applies.
        DidlNode localDidlNode = browseChildren(paramUpnpDevice, paramString, "*", 0, 0, "");
        if (localDidlNode == null) {
          return 0;
        }
        DidlNodeList localDidlNodeList = new DidlNodeList(localDidlNode);
        int j = localDidlNodeList.size();
        int i = 0;
        for (int k = 0; k < j; k++)
        {
          localDidlNode = localDidlNodeList.get(k);
          DidlObject localObject = null;
          if (DidlContainer.isContainerNode(localDidlNode)) {
            localObject = new DidlContainer();
          } else if (DidlItem.isItemNode(localDidlNode)) {
            localObject = new DidlItem();
          }
          if (localObject != null)
          {
            localObject.parseNode(localDidlNode);
            paramDidlContainer.addObject(localObject);
            localObject.setParentId(paramString);
            i += 1;
            if (paramBoolean && localObject.isContainer())
            {
              DidlContainer localDidlContainer = (DidlContainer)localObject;
              // XBMC does not report child counts, so always descend there
              if ((localDidlContainer.getChildCount() > 0) || (paramUpnpDevice.getManufacturer().contains("XBMC"))) {
                // Passing depth rather than 0 keeps the limit counted from the original call.
                fillContainerRecursive(localDidlContainer, paramUpnpDevice, localDidlContainer.getId(), true, depth);
              }
            }
          }
        }
        return i;
      }
    }
    return 0;
  }
  
  public void setErrorListener(DLNAErrorListener paramDLNAErrorListener)
  {
    errorListener = paramDLNAErrorListener;
  }
  
  /**
   * Loads uri into AVTransport instance 0. It returns false without sending anything when device
   * is null, uri is null or empty, or the service or action is missing; otherwise it returns
   * whether the action succeeded.
   */
  public boolean setAVTransportURI(UpnpDevice device, String uri)
  {
	  boolean success = false;
    if ((device != null) && (uri != null) && (uri.length() > 0))
    {
    	UpnpService service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
      if (service != null)
      {
    	  UpnpAction action = service.getAction("SetAVTransportURI");
        if (action != null)
        {
          action.setArgumentValue("InstanceID", "0");
          // CurrentURI gets the raw URI. The &amp; escaping further down applies only to the copy
          // embedded in the DIDL metadata, so this line must stay before it.
          action.setArgumentValue("CurrentURI", uri);
          // Empty metadata is what goes out on the plain path and on the fallback path when no
          // content type can be used.
          action.setArgumentValue("CurrentURIMetaData", "");
          // Devices whose manufacturer string lacks the checked name get the URI with no metadata
          // and no probe.
          if (!device.getManufacturer().contains("Sony")) {
            success = action.execute();
          } else {
            // Sony renderers need DIDL metadata; the content type is probed with a HEAD request
        	DidlItem item = new DidlItem();
            // A HEAD request with 2-second connect and read timeouts fetches Content-Type. A
            // malformed URL or I/O error only prints a stack trace and leaves contentType null;
            // double quotes around the returned value are stripped.
            HttpURLConnection connection = null;
            URL u = null;
            String contentType = null;
            try
            {
              u = new URL(uri);
              connection = (HttpURLConnection)u.openConnection();
              connection.setConnectTimeout(2000);
              connection.setReadTimeout(2000);
              connection.setRequestMethod("HEAD");
              connection.connect();
              contentType = connection.getContentType();
              if (contentType != null) {
                contentType = contentType.replaceAll("\"", "");
              }
              // When connect or getContentType throws, this disconnect is skipped.
              connection.disconnect();
            }
            catch (MalformedURLException e)
            {
              e.printStackTrace();
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
            // Metadata is built only when the probe gave a non-empty type and either no sink list
            // is known or the list contains that type as a substring. For example, video/mp4
            // passes against a sink list containing http-get:*:video/mp4:*. Otherwise the action
            // is sent with empty metadata.
            if ((contentType != null) && (contentType.length() != 0) && ((this.sinkProtocol == null) || (this.sinkProtocol.contains(contentType))))
            {
              // Only the copy inside the DIDL resource is escaped; for example a=1&b=2 becomes
              // a=1&amp;b=2.
              uri = uri.replaceAll("&", "&amp;");
              String protocolInfo = "http-get:*:" + contentType + ":*";
              // The class is chosen by substring: image gives photo, audio gives music track, and
              // every other type gives movie. For example, video/mp4 yields protocolInfo
              // http-get:*:video/mp4:* and the movie class.
              if (contentType.contains("image")) {
                item.setUpnpClass("object.item.imageItem.photo");
              } else if (contentType.contains("audio")) {
                item.setUpnpClass("object.item.audioItem.musicTrack");
              } else {
                item.setUpnpClass("object.item.videoItem.movie");
              }
              item.addResource(uri, protocolInfo);
              DidlWriter writer = new DidlWriter();
              writer.addItem(item);
              action.setArgumentValue("CurrentURIMetaData", writer.toString());
              success = action.execute();
            }
            else
            {
              success = action.execute();
            }
          }
          // getError reads the outcome of the last execute on this action; without a listener
          // nothing is printed or reported.
          if ((this.errorListener != null) && (!success))
          {
        	  UpnpError err = action.getError();
            System.err.println("DLNA MediaController:: " + action.getActionName() + err.getErrorCode() + " " + err.getErrorDescription());
            this.errorListener.OnError(err.getErrorCode(), err.getErrorDescription());
          }
        }
      }
    }
    return success;
  }
  
  /**
   * Unlike the string form, this always sends DIDL metadata built from metaData. It returns false
   * when device or metaData is null, the video URL is null or empty, or the service or action is
   * missing.
   */
  public boolean setAVTransportURI(UpnpDevice device, AVMetaData metaData)
  {
    boolean success = false;
    if((device != null)&&(metaData != null))
    {
       String uri = metaData.getVideoURL();
       String mimeType = metaData.getMimeType();
       String scriptUrl = metaData.getScriptURL();
       String title = null;
       if ((uri != null) && (uri.length() > 0))
       {
          UpnpService localUpnpService = device.getService("urn:schemas-upnp-org:service:AVTransport:1");	
          if (localUpnpService != null)
          {
           UpnpAction localUpnpAction2 = localUpnpService.getAction("SetAVTransportURI");	
           if (localUpnpAction2 != null)
           {
            localUpnpAction2.setArgumentValue("InstanceID", "0");
            // CurrentURI is set before the escaping below, so it carries the raw URL.
            localUpnpAction2.setArgumentValue("CurrentURI", uri);
            DidlItem item = new DidlItem();
            // Devices whose model name contains "DaPingMu" get the URI and title without &amp;
            // escaping. getPositionInfo escapes metadata from the same model before parsing it.
            if (!device.getModelName().contains("DaPingMu")) {
              uri = uri.replaceAll("&", "&amp;");
            }
            String protocolInfo = null;
            if ((mimeType != null) && (mimeType.length() > 0)) {
              protocolInfo = "http-get:*:"+ mimeType +":*";
              if (mimeType.contains("image")) {
                item.setUpnpClass("object.item.imageItem.photo");
              } else if (mimeType.contains("audio")) {
                item.setUpnpClass("object.item.audioItem.musicTrack");
              } else {
             item.setUpnpClass("object.item.videoItem.movie");
              }
            } else {
            protocolInfo = "http-get:*:video/*:*";
            item.setUpnpClass("object.item.videoItem.movie");
            }
            item.addResource(uri, protocolInfo);
            // A null title leaves the item's title unset; ampersands in a title are escaped under
            // the same model-name rule as the URI.
            title = metaData.getTitle();
            if (title != null) {
              if (!device.getModelName().contains("DaPingMu")) {
                item.setTitle(title.replaceAll("&", "&amp;"));
              } else {
                item.setTitle(title);
              }
            }
            // The script state is always written, as on or off from getScriptOpened, even when no
            // script URL is given.
            item.setScriptState(metaData.getScriptOpened() ? "on" : "off");        
            DidlResource resource = null;
            if ((scriptUrl != null) && (scriptUrl.length() > 0))
            {
              // The script URL is escaped for every device, unlike the video URI and title.
              scriptUrl = scriptUrl.replaceAll("&", "&amp;");
              // The script goes out as a second res element beside the media resource, with its
              // own protocolInfo; it defaults to text/plain when no script MIME type is set.
              resource = new DidlResource();
              resource.setName("res");
              resource.setValue(scriptUrl);
              String scMimeType = metaData.getScriptMimeType();
              if ((scMimeType != null) && (scMimeType.length() > 0))
              {
                resource.setAttribute("protocolInfo", "http-get:*:" + metaData.getScriptMimeType() + ":*");
              }
              else
              {
                resource.setAttribute("protocolInfo", "http-get:*:text/plain:*");
              }
              item.addElement(resource);
            }
            DidlWriter didLwriter = new DidlWriter();
            didLwriter.addItem(item);
            localUpnpAction2.setArgumentValue("CurrentURIMetaData", didLwriter.toString());
            success = localUpnpAction2.execute();
            if ((errorListener != null) && (!success))
            {
             UpnpError localUpnpError = localUpnpAction2.getError();
              System.err.println("DLNA MediaController:: " + localUpnpAction2.getActionName() + localUpnpError.getErrorCode() + " " + localUpnpError.getErrorDescription());
              errorListener.OnError(localUpnpError.getErrorCode(), localUpnpError.getErrorDescription());
            }
          }
        }
      }
    }
    return success;
  }
  
  /**
   * Starts playback on instance 0 at normal speed; false when the device, service or action is
   * missing or the renderer rejects it.
   */
  public boolean play(UpnpDevice device)
  {
    boolean success = false;
    if (device != null)
    {
    	UpnpService service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
      if (service != null)
      {
    	UpnpAction action = service.getAction("Play");
        if (action != null)
        {
          action.setArgumentValue("InstanceID", "0");
          action.setArgumentValue("Speed", "1");
          success = action.execute();
          if ((errorListener != null) && (!success))
          {
        	  UpnpError err = action.getError();
        	  System.err.println("DLNA MediaController:: " + action.getActionName() + err.getErrorCode() + " " + err.getErrorDescription());
            errorListener.OnError(err.getErrorCode(), err.getErrorDescription());
          }
        }
      }
    }
    return success;
  }
  
  /**
   * Pauses instance 0; returns false on the same missing-piece or rejection cases as play.
   */
  public boolean pause(UpnpDevice device)
  {
    boolean success = false;
    if (device != null)
    {
    	UpnpService service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
      if (service != null)
      {
    	UpnpAction localUppnpAction = service.getAction("Pause");
        if (localUppnpAction != null)
        {
        	localUppnpAction.setArgumentValue("InstanceID", "0");
          success = localUppnpAction.execute();
          if ((errorListener != null) && (!success))
          {
        	  UpnpError err = localUppnpAction.getError();
        	  System.err.println("DLNA MediaController:: " + localUppnpAction.getActionName() + err.getErrorCode() + " " + err.getErrorDescription());
            errorListener.OnError(err.getErrorCode(), err.getErrorDescription());
          }
        }
      }
    }
    return success;
  }
  
  /**
   * Stops instance 0; returns false on the same missing-piece or rejection cases as play.
   */
  public boolean stop(UpnpDevice paramUpnpDevice)
  {
    boolean success = false;
    if (paramUpnpDevice != null)
    {
      UpnpService service = paramUpnpDevice.getService("urn:schemas-upnp-org:service:AVTransport:1");
      if (service != null)
      {
    	  UpnpAction action = service.getAction("Stop");
        if (action != null)
        {
          action.setArgumentValue("InstanceID", "0");
          success = action.execute();
          if ((errorListener != null) && (!success))
          {
        	  UpnpError err = action.getError();
        	  System.err.println("DLNA MediaController:: " + action.getActionName() + err.getErrorCode() + " " + err.getErrorDescription());
            errorListener.OnError(err.getErrorCode(), err.getErrorDescription());
          }
        }
      }
    }
    return success;
  }
  
  /**
   * target is sent unchanged, so its time format is the caller's responsibility; the result
   * reflects the last attempt.
   */
  public boolean seek(UpnpDevice device, String target)
  {
    boolean success = false;
    if (device != null)
    {
    	UpnpService service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
      if (service != null)
      {
    	UpnpAction action = service.getAction("Seek");
        if (action != null)
        {
          action.setArgumentValue("InstanceID", "0");
          action.setArgumentValue("Unit", "REL_TIME");
          action.setArgumentValue("Target", target);
          success = action.execute();
          // If the renderer rejects REL_TIME with an error code that isUnsupportedSeekUnit
          // accepts, the same target is resent as ABS_TIME. getError is read here on every
          // failure, whether or not a listener is set.
          if ((!success) && (UpnpError.isUnsupportedSeekUnit(action.getError().getErrorCode())))
          {
            action.setArgumentValue("Unit", "ABS_TIME");
            success = action.execute();
          }
          if ((errorListener != null) && (!success))
          {
        	  UpnpError err = action.getError();
        	  System.err.println("DLNA MediaController:: " + action.getActionName() + err.getErrorCode() + " " + err.getErrorDescription());
            errorListener.OnError(err.getErrorCode(), err.getErrorDescription());
          }
        }
      }
    }
    return success;
  }
  
  /**
   * Returns the current volume as a percentage of the renderer's allowed range. It throws
   * NullPointerException with a message when the device, service or action is missing, and
   * DLNAException after logging and notifying when the action fails.
   */
  public int getVolume(UpnpDevice paramUpnpDevice)throws DLNAException
  {
    if (paramUpnpDevice == null) {
      throw new NullPointerException("Get Volume Failed!");
    }
    UpnpService localUpnpService = paramUpnpDevice.getService("urn:schemas-upnp-org:service:RenderingControl:1");
    if (localUpnpService == null) {
      throw new NullPointerException("Get Volume Failed!");
    }
    UpnpAction localUpnpAction = localUpnpService.getAction("GetVolume");
    if (localUpnpAction == null) {
      throw new NullPointerException("Get Volume Failed!");
    }
    localUpnpAction.setArgumentValue("InstanceID", "0");
    localUpnpAction.setArgumentValue("Channel", "Master");
    if (!localUpnpAction.execute())
    {
      UpnpError err = localUpnpAction.getError();
      System.err.println("DLNA MediaController:: " + localUpnpAction.getActionName() + err.getErrorCode() + " " + err.getErrorDescription());
      if (errorListener != null) {
        errorListener.OnError(err.getErrorCode(), err.getErrorDescription());
      }
      throw new DLNAException("Action Failed");
    }
    // The range comes from the allowed range of the Volume state variable, not from the action.
    // A non-numeric minimum or maximum throws NumberFormatException, which is not caught here.
    int minVolume = Integer.parseInt(localUpnpService.getStateVariable("Volume").getAllowedValueRange().getMinimum());
    int maxVolume = Integer.parseInt(localUpnpService.getStateVariable("Volume").getAllowedValueRange().getMaximum());
    // Example: with range 0 to 60 and CurrentVolume 30, (30 - 0) * 100 / 60 = 50. The char literal
    // takes part in the arithmetic as 100, and integer division truncates, so 31 gives 51.
    return (localUpnpAction.getOutputInt("CurrentVolume") - minVolume) * '\u0064' / (maxVolume - minVolume);
  }
  
  /**
   * Sends SubSwitch on RenderingControl with switch set to on or off; a renderer without that
   * action makes this return false without sending.
   */
  public boolean setSubtitleSwitch(UpnpDevice device, boolean onOff)
  {
    boolean success = false;
    if (device != null)
    {
      UpnpService service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
      if (service != null)
      {
    	UpnpAction localUpnpAction = service.getAction("SubSwitch");
        if (localUpnpAction != null)
        {
        	localUpnpAction.setArgumentValue("InstanceID", "0");
        	localUpnpAction.setArgumentValue("switch", onOff ? "on" : "off");
          success = localUpnpAction.execute();
          if ((errorListener != null) && (!success))
          {
            UpnpError err = localUpnpAction.getError();
        	System.err.println("DLNA MediaController:: " + localUpnpAction.getActionName() + err.getErrorCode() + " " + err.getErrorDescription());
            errorListener.OnError(err.getErrorCode(), err.getErrorDescription());
          }
        }
      }
    }
    return success;
  }
  
  /**
   * percent is not clamped: with range 0 to 60, 150 percent maps to 90 and is sent as is.
   */
  public boolean setVolume(UpnpDevice device, int percent)
  {
    boolean success = false;
    if (device != null)
    {
    	UpnpService service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
      if (service != null)
      {
    	UpnpAction action = service.getAction("SetVolume");
        if (action != null)
        {
          action.setArgumentValue("InstanceID", "0");
          action.setArgumentValue("Channel", "Master");
          
          // The state variable and its allowed range are used directly, with no null check.
          UpnpStateVariable stateVariable = service.getStateVariable("Volume");          
          try
          {
            int minVolume = Integer.parseInt(stateVariable.getAllowedValueRange().getMinimum());
            // Maps a 0 to 100 percentage onto the renderer's own scale before sending. With
            // minimum 0 and maximum 60, 50 percent gives (60 - 0) * 50 / 100 + 0 = 30.
            int actualVolume = (Integer.parseInt(stateVariable.getAllowedValueRange().getMaximum()) - minVolume) * percent / 100 + minVolume;
            action.setArgumentValue("DesiredVolume", Integer.toString(actualVolume));
          }
          catch (NumberFormatException localNumberFormatException)
          {
            localNumberFormatException.printStackTrace();
          }
          success = action.execute();
          if ((errorListener != null) && (!success))
          {
        	  UpnpError err = action.getError();
        	  System.err.println("DLNA MediaController:: " + action.getActionName() + err.getErrorCode() + " " + err.getErrorDescription());
            errorListener.OnError(err.getErrorCode(), err.getErrorDescription());
          }
        }
      }
    }
    return success;
  }
  
  /**
   * Returns true only when CurrentMute is exactly "1"; any other string gives false. Missing
   * pieces and failed execution are handled as in getVolume.
   */
  public boolean getMute(UpnpDevice device) throws DLNAException
  {
    if (device == null) {
      throw new NullPointerException("Get Mute Failed!");
    }
    UpnpService service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
    if (service == null) {
      throw new NullPointerException("Get Mute Failed!");
    }
    UpnpAction action = service.getAction("GetMute");
    if (action == null) {
      throw new NullPointerException("Get Mute Failed!");
    }
    action.setArgumentValue("InstanceID", "0");
    action.setArgumentValue("Channel", "Master");
    if (!action.execute())
    {
      UpnpError err = action.getError();
      System.err.println("DLNA MediaController:: " + action.getActionName() + err.getErrorCode() + " " + err.getErrorDescription());
      if (errorListener != null) {
        errorListener.OnError(err.getErrorCode(), err.getErrorDescription());
      }
      throw new DLNAException("Action Failed");
    }
    return action.getOutputString("CurrentMute").equals("1");
  }
  
  /**
   * Sends DesiredMute as 1 for true and 0 for false on the Master channel.
   */
  public boolean setMute(UpnpDevice device, boolean onOff)
  {
    boolean success = false;
    if (device != null)
    {
    	UpnpService service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
      if (service != null)
      {
    	UpnpAction action = service.getAction("SetMute");
        if (action != null)
        {
          action.setArgumentValue("InstanceID", "0");
          action.setArgumentValue("Channel", "Master");
          action.setArgumentValue("DesiredMute", onOff ? "1" : "0");
          success = action.execute();
          if ((errorListener != null) && (!success))
          {
        	  UpnpError err = action.getError();
        	  System.err.println("DLNA MediaController:: " + action.getActionName() + err.getErrorCode() + " " + err.getErrorDescription());
            errorListener.OnError(err.getErrorCode(), err.getErrorDescription());
          }
        }
      }
    }
    return success;
  }
  
  /**
   * Queries GetPositionInfo and returns the position string, storing position, duration, URI and
   * title in fields for later getters. A missing device, service or action, or a failed execute,
   * throws a plain Exception without notifying the listener.
   */
  public String getPositionInfo(UpnpDevice device) throws Exception
  {
    if (device == null) {
      throw new Exception("Get Media Position Failed!");
    }
    UpnpService service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
    if (service == null) {
      throw new Exception("Get Media Position Failed!");
    }
    UpnpAction action = service.getAction("GetPositionInfo");
    if (action == null) {
      throw new Exception("Get Media Position Failed!");
    }
    action.setArgumentValue("InstanceID", "0");
    if (!action.execute()) {
      throw new Exception("Get Media Position Failed!");
    }
    relTime = action.getOutputString("RelTime");
        
    if (relTime.equalsIgnoreCase("NOT_IMPLEMENTED"))
    {
      relTime = action.getOutputString("AbsTime");
    }
    trackDuration = action.getOutputString("TrackDuration");
    trackURI = action.getOutputString("TrackURI");
    String metaData = action.getOutputString("TrackMetaData");
    // Missing, empty or NOT_IMPLEMENTED metadata leaves the title as an empty string.
    if ((metaData != null) && (metaData.length() > 0) && (!metaData.equalsIgnoreCase("NOT_IMPLEMENTED")))
    {
      DidlParser parser = DidlParserFactory.createParser();
      // For that model, metadata is sent by setAVTransportURI(AVMetaData) without ampersand
      // escaping, so it is escaped here before parsing.
      if (device.getModelName().contains("DaPingMu")) {
        metaData = metaData.replaceAll("&", "&amp;");
      }
      try
      {
        // When getChild finds no item, trackMetaData keeps its value from the previous call.
        DidlNode node = parser.parse(metaData).getChild("item");
        if (node != null) {
          DidlItem item = new DidlItem();
          item.parseNode(node);
          trackMetaData = item.getTitle();
        }
      }
      catch (DidlParseException ex) {
        ErrorReporter.report(ex);
        trackMetaData = "";
      }
    }
    else
    {
      trackMetaData = "";
    }
    return relTime;
  }
  
  /**
   * Returns CurrentTransportState as the renderer reports it; every failure throws a plain
   * Exception and the listener is not called.
   */
  public String getTransportState(UpnpDevice paramUpnpDevice) throws Exception
  {
    if (paramUpnpDevice == null) {
      throw new Exception("Get Render State Failed!");
    }
    UpnpService localUpnpService = paramUpnpDevice.getService("urn:schemas-upnp-org:service:AVTransport:1");
    if (localUpnpService == null) {
      throw new Exception("Get Render State Failed!");
    }
    UpnpAction localUpnpAction = localUpnpService.getAction("GetTransportInfo");
    if (localUpnpAction == null) {
      throw new Exception("Get Render State Failed!");
    }
    localUpnpAction.setArgumentValue("InstanceID", "0");
    if (!localUpnpAction.execute()) {
      throw new Exception("Get Render State Failed!");
    }
    return localUpnpAction.getOutputString("CurrentTransportState");
  }
  
  /**
   * Value from the last successful getPositionInfo; null before the first call.
   */
  public String getTrackURI()
  {
    return trackURI;
  }
  
  /**
   * Value from the last successful getPositionInfo; null before the first call.
   */
  public String getTrackDuration()
  {
    return trackDuration;
  }
  
  /**
   * Title from the last successful getPositionInfo, possibly an empty string; null before the
   * first call.
   */
  public String getTrackMetaData()
  {
    return trackMetaData;
  }
  
  /**
   * Reads only the Sink output and keeps it in sinkProtocol for later URI checks; a failed call
   * leaves the stored value unchanged. Missing pieces throw NullPointerException, and a failed
   * action throws DLNAException after logging and notifying.
   */
  public String getProtocolInfo(UpnpDevice device) throws DLNAException
  {
    if (device == null) {
      throw new NullPointerException("Get Protocol Supported Failed!");
    }
    UpnpService service = device.getService("urn:schemas-upnp-org:service:ConnectionManager:1");
    if (service == null) {
      throw new NullPointerException("Get Protocol Supported Failed!");
    }
    UpnpAction action = service.getAction("GetProtocolInfo");
    if (action == null) {
      throw new NullPointerException("Get Protocol Supported Failed!");
    }
    if (!action.execute())
    {
      UpnpError err = action.getError();
      System.err.println("DLNA MediaController:: " + action.getActionName() + err.getErrorCode() + " " + err.getErrorDescription());
      if (errorListener != null) {
        errorListener.OnError(err.getErrorCode(), err.getErrorDescription());
      }
      throw new DLNAException("Action Failed");
    }
    sinkProtocol = action.getOutputString("Sink");
    return sinkProtocol;
  }
  
  /**
   * Subscribes to AVTransport on a renderer or ContentDirectory on a server. The device type is
   * compared as an exact string, so any other type or version, like a missing service, returns
   * false.
   */
  public boolean subscribe(UpnpDevice device)
  {
    boolean success = false;
    if (device != null)
    {
      UpnpService localUpnpService1;
      if (device.getDeviceType().equals("urn:schemas-upnp-org:device:MediaRenderer:1"))
      {
        localUpnpService1 = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (localUpnpService1 != null) {
          return super.subscribeService(localUpnpService1);
        }
      }
      else if (device.getDeviceType().equals("urn:schemas-upnp-org:device:MediaServer:1"))
      {
        localUpnpService1 = device.getService("urn:schemas-upnp-org:service:ContentDirectory:1");
        if (localUpnpService1 != null) {
          return super.subscribeService(localUpnpService1);
        }
      }
    }
    return success;
  }
  
  /**
   * Returns the Id output of GetSystemUpdateID; no InstanceID is set, and every failure throws a
   * plain Exception without notifying the listener.
   */
  public String getSystemUpdateId(UpnpDevice device) throws Exception
  {
	if (device == null) {
      throw new Exception("Get System Update Id Failed!");
    }
    UpnpService service = device.getService("urn:schemas-upnp-org:service:ContentDirectory:1");
    if (service == null) {
      throw new Exception("Get System Update Id Failed!");
    }
    UpnpAction action = service.getAction("GetSystemUpdateID");
    if (action == null) {
      throw new Exception("Get System Update Id Failed!");
    }
    if (!action.execute()) {
      throw new Exception("Get System Update Id Failed!");
    }
    return action.getOutputString("Id");
  }
}
